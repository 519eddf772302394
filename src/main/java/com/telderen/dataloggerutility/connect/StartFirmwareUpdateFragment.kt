/*
 * Runs a firmware update of a logger or a sensor from a screen that shows three numbered steps and
 * a start button. Pressing start opens a progress dialog the user cannot dismiss, starts a
 * half-second timer that estimates progress from elapsed time, and asks the update manager to
 * begin. The manager reports each state change back through didUpdateState, which rewrites the
 * dialog's text and buttons on the UI thread and stops the timer when an attempt ends. Packets
 * that arrive here as a BLE delegate are passed on to the manager. The dialog's buttons call back
 * here to retry or to drop the dialog, and the timer and dialog fields are touched from both the
 * timer thread and the UI thread.
 */
package com.telderen.dataloggerutility.connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.manager.UpdateFirmwareManager
import com.telderen.dataloggerutility.manager.UpdateFirmwareManagerDelegate
import com.telderen.dataloggerutility.manager.UpdateFirmwareState
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.packets.PacketType

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import unsigned.Ushort

class StartFirmwareUpdateFragment : BaseFragment(), UpdateFirmwareManagerDelegate, MeterBleServiceDelegate, UpdatingFirmwareDialog.UpdatingFirmwareDialogListener {
    override var showBackButton: Boolean = true

    private var mBleBinder: MeterBleService.BleBinder? = null

    private var mUpdatingDialog: UpdatingFirmwareDialog? = null

    /**
     * Set true when the dialog is shown and false when the user closes it.
     */
    private var mPerformingUpdate = false

    private var mUpdateFirmwareManager: UpdateFirmwareManager? = null

    /**
     * A non-null timer means ticks are running, and the start time is the zero point they measure
     * from; stopTimer clears both together.
     */
    private var mTimer: Timer? = null
    private var mStartTime: Date? = null

    /**
     * startUpdate uses the logger when it is set and falls back to the sensor number otherwise.
     */
    var loggerToUpdate: Device? = null
    var sensorNumberToUpdate: Int? = null
    var sensorPortNumber: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_start_firmware_update, container, false)

        val activity = activity as MainActivity
        activity.setTitle(resources.getString(R.string.firmware_title))
        // The activity's BLE binder is handed on to the update manager below, which does the
        // actual transfer.
        mBleBinder = activity.getBinder()

        // Each badge is the same layout holding a badge_text view, so the step number is written
        // into it here.
        val bulletOne = view.findViewById<FrameLayout>(R.id.badge_icon_one)
        val bulletOneText = bulletOne.findViewById<TextView>(R.id.badge_text)
        bulletOneText.text = "1"
        val bulletTwo = view.findViewById<FrameLayout>(R.id.badge_icon_two)
        val bulletTwoText = bulletTwo.findViewById<TextView>(R.id.badge_text)
        bulletTwoText.text = "2"
        val bulletThree = view.findViewById<FrameLayout>(R.id.badge_icon_three)
        val bulletThreeText = bulletThree.findViewById<TextView>(R.id.badge_text)
        bulletThreeText.text = "3"

        val startUpdateButton = view.findViewById<Button>(R.id.firmware_start_update_button)
        startUpdateButton.setOnClickListener { startUpdate() }

        // A new manager is built for each created view, and setting this fragment as its delegate
        // routes its state changes to didUpdateState.
        mUpdateFirmwareManager = UpdateFirmwareManager(activity)
        mUpdateFirmwareManager?.bleBinder = mBleBinder
        mUpdateFirmwareManager?.delegate = this

        // An analytics event is logged each time the view is created.
        Answers.getInstance().logCustom(CustomEvent("Start Firmware Viewed"))

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The screen is gone: its ticks and the update's state changes stop, and its dialog,
        // which no state change could end any more, closes with it.
        stopTimer()
        mUpdateFirmwareManager?.delegate = null
        mUpdatingDialog?.dismissAllowingStateLoss()
    }

    fun startUpdate() {
        val activity = activity as MainActivity

        // The dialog is opened before the timer starts, so every progress tick has a dialog to
        // update.
        showDialog()
        startTimer()

        mUpdateFirmwareManager?.let {
            val firmwareFile = activity.getFirmwareFileManager()
            // With no logger set, both sensorNumberToUpdate and the firmware file must be
            // non-null, or the !! throws.
            if (loggerToUpdate != null) it.startUpdateFor(loggerToUpdate!!, firmwareFile!!)
            else it.startUpdateFor(sensorNumberToUpdate!!, firmwareFile!!)
        }
    }

    fun showDialog() {
        // The dialog is always created and shown on the UI thread.
        activity.runOnUiThread(object : Runnable { override fun run() {
            // The flag is set even when an existing dialog is reused.
            mPerformingUpdate = true;
            // On a retry the dialog from the failed attempt is still open, so it is kept rather
            // than stacking a second one.
            if (mUpdatingDialog != null) return

            mUpdatingDialog = UpdatingFirmwareDialog()
            // The dialog is not cancelable and its buttons stay hidden, so the user can only leave
            // it once a state change shows them.
            mUpdatingDialog?.isCancelable = false
            mUpdatingDialog?.showButtons(false)
            mUpdatingDialog?.updateProgress(0)
            mUpdatingDialog?.listener = this@StartFirmwareUpdateFragment
            val activity = activity as MainActivity
            mUpdatingDialog!!.show(activity.supportFragmentManager, "UPDATING_DIALOG")

            Answers.getInstance().logCustom(CustomEvent("Firmware Update Started"))
        } })
    }

    fun startTimer() {
        // Repeat calls do nothing, so the first start time is kept; startUpdate and the
        // requestedUpdate state both call this, and the clock is not reset.
        if (mTimer == null) {
            mTimer = Timer()
            // Ticks run on the timer's own thread, first after 500 ms and then every 500 ms.
            mTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateProgress()
                }
            }, 500, 500)

            mStartTime = Date()
        }
    }

    fun stopTimer() {
        mTimer?.cancel()
        mTimer = null
        mStartTime = null
    }

    fun updateProgress() {
        // After stopTimer has cleared the start time, a tick that is already running returns
        // without touching the dialog.
        val startTime = mStartTime ?: return
        // Integer division gives whole seconds, so 1.9 s counts as 1.
        val timeInterval = (Date().time - startTime.time) / 1000

        // Progress is estimated from the elapsed seconds against the maximum expected update time.
        val progressTime = 100 * timeInterval
        // For example, 30 s elapsed with a maximum of 120 s gives 3000 / 120 = 25 percent.
        val progress = (progressTime / mUpdateFirmwareManager!!.maxUpdateTimeSeconds).toInt()

        // The tick runs off the UI thread, so the dialog update is posted to it.
        activity.runOnUiThread(object : Runnable { override fun run() {
            mUpdatingDialog?.updateProgress(progress)
        } })
    }

    /**
     * Every state change is applied on the UI thread, and after closePressed has cleared the
     * dialog the ?. calls do nothing.
     */
    override fun didUpdateState(state: UpdateFirmwareState) {
        activity.runOnUiThread(object : Runnable { override fun run() {
            when (state) {
                UpdateFirmwareState.notStarted -> {
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Not_running))
                }
                UpdateFirmwareState.preparingFirmwareFile -> {
                    mUpdatingDialog?.showButtons(false)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Preparing_file))
                }
                UpdateFirmwareState.requestedUpdate -> {
                    mUpdatingDialog?.showButtons(false)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Requesting_update))
                    // If startUpdate already started the timer, this call leaves it and its start
                    // time unchanged.
                    startTimer()
                }
                UpdateFirmwareState.sendingPackets -> {
                    mUpdatingDialog?.showButtons(false)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Sending_firmware))
                }
                UpdateFirmwareState.lostConnectionBeforeAllPacketsSent -> {
                    // A failed attempt stops the estimate, shows the buttons and hides the
                    // progress bar; tryAgainPressed resets the bar before restarting.
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Lost_connection_before_sent))
                    mUpdatingDialog?.progressBar?.visibility = View.GONE
                }
                UpdateFirmwareState.waitingForReboot -> {
                    mUpdatingDialog?.showButtons(false)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Waiting_for_reboot))
                }
                UpdateFirmwareState.success -> {
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    // After a successful update the try again button is hidden, so retrying is not
                    // offered.
                    mUpdatingDialog?.tryAgainButton?.visibility = View.GONE
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Success))
                    // The bar is set to full because the time-based estimate may still be below
                    // 100 when the update finishes.
                    mUpdatingDialog?.updateProgress(100)
                }
                UpdateFirmwareState.couldNotReconnect -> {
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Could_not_reconnect))
                    mUpdatingDialog?.progressBar?.visibility = View.GONE
                }
                UpdateFirmwareState.firmwareNotUpdated -> {
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Not_updated))
                    mUpdatingDialog?.progressBar?.visibility = View.GONE
                }
                UpdateFirmwareState.updateCouldNotStart -> {
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Update_could_not_start))
                    mUpdatingDialog?.progressBar?.visibility = View.GONE
                }
                UpdateFirmwareState.invalidFirmwareFile -> {
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Invalid_firmware_file))
                    mUpdatingDialog?.progressBar?.visibility = View.GONE
                }
                UpdateFirmwareState.timedOut -> {
                    stopTimer()
                    mUpdatingDialog?.showButtons(true)
                    mUpdatingDialog?.update(activity.getString(R.string.firmware_Timed_out))
                    mUpdatingDialog?.progressBar?.visibility = View.GONE
                }
            }
        } })
    }

    override fun didReceivePacket(type: PacketType, receiver: PacketReceiver, requestedType: PacketType?, param1: Ushort?, param2: Ushort?, textResponse: String?) {
        // The manager advances through its update states from these packet responses, so every
        // packet and every failed packet is passed to it.
        mUpdateFirmwareManager?.didReceivePacket(type, receiver, requestedType, param1, param2, textResponse)
    }

    override fun didFailToReceivePacket(type: PacketType) {
        mUpdateFirmwareManager?.didFailToReceivePacket(type)
    }

    /**
     * Connection and Bluetooth state callbacks from the BLE service do nothing on this screen.
     */
    override fun didConnectDevice(device: Device) {}
    override fun didDisconnectDevice(status: Int) {}
    override fun didUpdateState(bluetoothState: Int) {}
    override fun didSetDelegate() {}
    override fun isAutoReloadingData() {}
    override fun didFinishReceivingAllPacketRequests() {}
    override fun didEnableNotifications() {}
    override fun didReceiveUpdate() {}

    /**
     * A retry goes through showDialog, which keeps the existing dialog; its progress bar, hidden
     * by the failure, shows again from zero.
     */
    override fun tryAgainPressed() {
        mUpdatingDialog?.updateProgress(0)
        // The timer was stopped by the failure state, so startUpdate starts it again and progress
        // is measured from the retry.
        startUpdate()
    }

    /**
     * Detaching the listener stops the dialog's buttons from calling back into this fragment.
     * Clearing the field lets the next start show a new dialog.
     */
    override fun closePressed() {
        mPerformingUpdate = false
        mUpdatingDialog?.listener = null
        mUpdatingDialog = null
    }
}
