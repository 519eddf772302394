/*
 * A text terminal that talks to a meter over the BLE service. A typed command, which the SDI-12
 * dialog can prefill as "sdicmd <port> <command>", is first echoed into the output view. It is
 * then wrapped in an ASCII command packet request, queued on the service binder, and followed by
 * the ADD_REQUEST and SEND_PACKETS actions. Text replies and receive failures come back through
 * the service delegate callbacks and are appended only through runOnUiThread, each followed by a
 * scroll to the bottom. The binder comes from MainActivity when the view is created, and the
 * device is looked up then and again on didSetDelegate.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.PacketRequest
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType

import unsigned.Ushort

class TerminalFragment : BaseFragment(), AddSDICommandDialog.AddSDICommandDialogListener, MeterBleServiceDelegate {

    /**
     * Binder fetched from MainActivity in onCreateView; while it is null, sendCommand and the
     * receive-failure callback do nothing.
     */
    private var mBleBinder: MeterBleService.BleBinder? = null
    /**
     * Stays null until setDevice finds a connected device; while it is null, showDialog opens
     * nothing.
     */
    private var mDevice: Device? = null

    var scrollView: ScrollView? = null
    var terminalTextView: TextView? = null
    var commandEditText: EditText? = null
    var addButton: ImageButton? = null
    var sendButton: ImageButton? = null

    /**
     * Kept so that showDialog opens at most one dialog at a time and hideDialog can dismiss it.
     */
    var addSDICommandDialog: AddSDICommandDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_terminal, container, false)

        val activity = activity as MainActivity
        activity.setTitle(resources.getString(R.string.terminal_title))
        // The binder must be set before setDevice runs below, because setDevice reads it.
        mBleBinder = activity.getBinder()

        // Set up UI elements
        scrollView = view.findViewById(R.id.terminal_scroll_view)
        terminalTextView = view.findViewById(R.id.terminal_view)
        commandEditText = view.findViewById(R.id.terminal_command_edit_text)

        addButton = view.findViewById(R.id.terminal_add_button)
        if (addButton != null) {
            addButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showDialog()
                }
            })
        }

        sendButton = view.findViewById(R.id.terminal_send_button)
        if (sendButton != null) {
            sendButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sendCommand()
                }
            })
        }

        // If the service has no device yet, didSetDelegate repeats this lookup later.
        setDevice()

        return view
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    fun hideKeyboard() {
        // Called from onPause so the soft keyboard does not stay up after the terminal is left.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The content view supplies the window token
        val view = activity.findViewById<View>(android.R.id.content)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Dialog delegate

    override fun addCommandPressed(portIndex: Int, command: String) {
        // For example, port 2 and command "0M!" give "sdicmd 2 0M!", which waits in the field for
        // Send rather than being sent at once.
        val fullCommand = "sdicmd $portIndex $command"
        commandEditText?.setText(fullCommand)
        // Puts the cursor after the text so the user can keep typing.
        commandEditText?.setSelection(fullCommand.length)
        hideDialog()
    }

    override fun closePressed() {
        hideDialog()
    }


    // MARK: - Methods

    fun showDialog() {
        // Create dialog
        if (addSDICommandDialog == null && mDevice != null) {
            // Reached only when no dialog is open and a device is known; the port names are taken
            // from that device's sensors.
            addSDICommandDialog = AddSDICommandDialog()
            addSDICommandDialog?.listener = this
            addSDICommandDialog?.setPortNames(mDevice!!.sensors)
            addSDICommandDialog!!.show((activity as MainActivity).supportFragmentManager, "ADD_SDI_COMMAND_DIALOG")

            Answers.getInstance().logCustom(CustomEvent("SDI-12 Dialog Shown"))
        }
    }

    fun hideDialog() {
        addSDICommandDialog?.dismiss()
        // Clearing the reference lets the next add press create a fresh dialog.
        addSDICommandDialog = null
    }

    fun sendCommand() {
        if (activity != null && commandEditText != null && mBleBinder != null) {
            // Each of the three is required, and empty text is ignored as well, so nothing is
            // echoed or sent.
            val command = commandEditText!!.text.toString()
            if (command.isEmpty()) {
                return
            }

            // The command is echoed before sending, so it shows above its reply. Once the new line
            // is laid out, the view scrolls to the bottom of the output.
            terminalTextView?.append(command + '\n')
            // Posted so the scroll runs after the new line is laid out; scrolling to the text
            // view's full height reaches the bottom.
            scrollView?.post { scrollView?.scrollTo(0, terminalTextView!!.height) }

            val activity = activity as MainActivity

            val packet = PacketFactory.createAsciiCommandPacket(command)
            val request = PacketRequest(packet, PacketType.asciiCommand, PacketReceiver.BluetoothManager)
            // The request is queued on the binder first, and only then do the two actions tell the
            // service to take the request and send the queued packets.
            mBleBinder!!.addRequest(request)

            activity.sendActionToBleService(MeterBleService.ADD_REQUEST)
            activity.sendActionToBleService(MeterBleService.SEND_PACKETS)

            // Cleared only after the request is queued, so the next command starts from an empty
            // field.
            commandEditText?.setText("")

            // The full command text is logged as an analytics attribute.
            Answers.getInstance().logCustom(CustomEvent("Terminal Command Sent")
                    .putCustomAttribute("Command", command))
        }
    }

    private fun setDevice() {
        if (mBleBinder == null) {
            return
        }

        // If no device is connected, mDevice keeps any device found earlier.
        if (mBleBinder!!.connectedDevice() != null) {
            mDevice = mBleBinder!!.connectedDevice()
        }
    }

    // MeterBleServiceDelegate

    override fun didUpdateState(bluetoothState: Int) {

    }

    override fun didConnectDevice(device: Device) {

    }

    override fun didReceiveUpdate() {

    }

    override fun didEnableNotifications() {

    }

    override fun didDisconnectDevice(status: Int) {

    }

    override fun didSetDelegate() {
        // The service has set its delegate, so the device lookup that may have failed in
        // onCreateView is tried again.
        setDevice()
    }

    override fun didFailToReceivePacket(type: PacketType) {

        if (mBleBinder != null) {
            val pending = mBleBinder!!.pendingRequests(PacketReceiver.BluetoothManager)
            // The failure line is shown only when no BluetoothManager requests remain pending, so
            // it appears once rather than for each failed packet.
            if (pending.size == 0) {
                val activity = activity
                if (activity != null) {
                    // Views in the delegate callbacks are changed only through runOnUiThread, and
                    // nothing is shown once the fragment has no activity.
                    activity.runOnUiThread(object : Runnable {

                        override fun run() {
                            terminalTextView?.append("${activity.getText(R.string.terminal_failed_to_receive)}\n")
                            scrollView?.post { scrollView?.scrollTo(0, terminalTextView!!.height) }
                        }
                    })
                }
            }
        }
    }

    override fun didReceivePacket(type: PacketType, receiver: PacketReceiver,
                                  requestedType: PacketType?,
                                  param1: Ushort?, param2: Ushort?,
                                  textResponse: String?) {
        // Only text replies addressed to BluetoothManager are shown; other receivers and replies
        // without text are ignored.
        if (receiver == PacketReceiver.BluetoothManager && textResponse != null) {
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread(object : Runnable {

                    override fun run() {
                        // Each reply gets its own line below the echoed command.
                        terminalTextView?.append(textResponse + '\n')
                        scrollView?.post { scrollView?.scrollTo(0, terminalTextView!!.height) }
                    }
                })
            }
        }
    }

    override fun didFinishReceivingAllPacketRequests() {

    }

    override fun isAutoReloadingData() {

    }
}
