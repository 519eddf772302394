/*
 * Dialog that lets the user pick a sensor port and an SDI command, then reports the pair to its
 * listener. The host fills the port list through setPortNames before the view is created.
 * onCreateView then builds the command labels and both spinners. The spinner listeners keep the
 * current port and command in fields, which the add button reads. Dismissing the dialog sends
 * closePressed to the listener.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.model.SDICommand
import com.telderen.dataloggerutility.model.SDICommands
import com.telderen.sensors.Sensor

class AddSDICommandDialog : DialogFragment() {
    /**
     * Receives the add and close events; while it is null, presses and dismissal report nothing.
     */
    var listener: AddSDICommandDialogListener? = null

    var portSpinner: Spinner? = null
    var sdiCommandSpinner: Spinner? = null
    var addCommandButton: Button? = null

    /**
     * Both stay null until the matching spinner reports a selection, and the add button does
     * nothing until both are set.
     */
    var selectedPort: Int? = null
    var selectedCommand: String? = null

    /**
     * ports and portNumbers are parallel lists: the label at a position belongs to the port number
     * at the same position.
     */
    var ports = mutableListOf<String>()
    var portNumbers = mutableListOf<Int>()
    var commandStrings = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.add_sdi_command_view, container, false)
        setStyle(DialogFragment.STYLE_NORMAL, getTheme())

        portSpinner = contentView.findViewById(R.id.port_spinner)
        sdiCommandSpinner = contentView.findViewById(R.id.sdi_command_spinner)
        addCommandButton = contentView.findViewById(R.id.add_sdi_command_button)
        addCommandButton?.setOnClickListener {
            selectedPort?.let { port ->
                selectedCommand?.let { command ->
                    listener?.addCommandPressed(port, command)
                }
            }
        }

        // The command labels must exist before setupSpinners, because the command spinner's
        // adapter is built from commandStrings.
        createCommandStrings()
        setupSpinners()

        return contentView
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (listener != null) {
            listener?.closePressed()
        }
    }

    interface AddSDICommandDialogListener {
        fun addCommandPressed(portIndex: Int, command: String)
        fun closePressed()
    }

    /**
     * Keeps only real sensors and numbers ports from one, so sensors [real, not real, real] give
     * labels "P1: …" and "P3: …" with portNumbers [1, 3]. Call it before the view is created,
     * since the spinner adapter is built from these lists then.
     */
    fun setPortNames(sensors: List<Sensor>) {
        ports.clear()
        portNumbers.clear()

        for (sensorIndex in 0 until sensors.size) {
            val sensor = sensors[sensorIndex]
            if (sensor.isRealSensor){
                ports.add("P" + (sensorIndex + 1) + ": " + sensor.name)
                portNumbers.add(sensorIndex + 1)
            }
        }
    }

    /**
     * Labels are added in the order of SDICommands.list, and the spinner maps a selected position
     * back through that same list.
     */
    fun createCommandStrings() {
        commandStrings.clear()

        for (command in SDICommands.list) {
            when (command) {
                SDICommand.identifyAddressAndVersion -> {
                    // context!! throws if the fragment is not attached; here it runs from
                    // onCreateView, while attached.
                    commandStrings.add(context!!.getString(R.string.terminal_sdi_command_identify_address))
                }
                SDICommand.readSensor -> {
                    commandStrings.add(context!!.getString(R.string.terminal_sdi_command_read_sensor))
                }
                SDICommand.setAddress -> {
                    commandStrings.add(context!!.getString(R.string.terminal_sdi_command_set_address))
                }
                SDICommand.testFirmare -> {
                    commandStrings.add(context!!.getString(R.string.terminal_sdi_command_test_firmware))
                }
                else -> {
                    //Do nothing
                }
            }
        }
    }

    fun setupSpinners() {
        portSpinner?.adapter = ArrayAdapter<String>(
            context!!,
            R.layout.measurement_text_view,
            ports
        )
        portSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Turns the spinner position into a port number, so with portNumbers [1, 3],
                // position 1 selects port 3.
                selectedPort = portNumbers[position]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        sdiCommandSpinner?.adapter = ArrayAdapter<String>(
            context!!,
            R.layout.measurement_text_view,
            commandStrings
        )
        sdiCommandSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Stores the command's wire string from SDICommands.list, not the label shown in
                // the spinner.
                selectedCommand = SDICommands.list[position].command
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
    }
}
