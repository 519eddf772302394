/*
 * Feeds a RecyclerView with one card per discovered device, followed by a single status row at the
 * end. Three methods change the shown state and each calls notifyDataSetChanged so every row is
 * bound again: updateDevices, setBluetoothState and didTimeOut. The first two clear the timed-out
 * flag and didTimeOut sets it. While that flag is set, every device card is greyed out and the
 * status row becomes a tappable prompt to start scanning. cleanUp drops the context and both
 * listeners, after which taps on cards and on the status row do nothing.
 */
package com.telderen.dataloggerutility.connect

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.SignalStrength
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType

/**
 * The context and both listeners are nullable vars so that cleanUp can release them.
 */
class ConnectAdapter(private var mContext: Context?, private var mClicker: DeviceCardClicked?, private var mStartScanClicker: StartScanningClicked?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only by didTimeOut and cleared by updateDevices and setBluetoothState. It marks all
     * cards as not found and switches the status row to the start-scan message.
     */
    private var mTimedOut = false

    fun updateDevices(devices: ArrayList<Device>) {
        mTimedOut = false
        // This copies the list, so later changes to the caller's list do not alter the rows until
        // the next update.
        this.devices = ArrayList(devices)
        notifyDataSetChanged()
    }

    fun setBluetoothState(state: Int) {
        mTimedOut = false
        mBluetoothState = state
        notifyDataSetChanged()
    }

    var devices = ArrayList<Device>()
        private set
    /**
     * Starts as STATE_OFF, so until setBluetoothState is called the status row reports Bluetooth
     * as not powered, unless permission is missing or a timeout applies.
     */
    private var mBluetoothState = BluetoothAdapter.STATE_OFF

    fun didTimeOut() {
        mTimedOut = true
        notifyDataSetChanged()
    }

    class DeviceViewHolder(v: LinearLayout) : RecyclerView.ViewHolder(v) {
        var cardView: CardView = v.findViewById(R.id.device_card)
        var deviceName: TextView = v.findViewById(R.id.device_name)
        var deviceType: TextView = v.findViewById(R.id.device_type_and_trait)
        var serialNumber: TextView = v.findViewById(R.id.serial_number)
        var connectText: TextView = v.findViewById(R.id.connect_text)
        var signalStrength: ImageView = v.findViewById(R.id.signal_strength)
    }

    class MessageViewHolder(v: LinearLayout) : RecyclerView.ViewHolder(v) {
        var imageView: ImageView = v.findViewById(R.id.connect_message_icon)
        var loading: ProgressBar = v.findViewById(R.id.connect_loading)
        var message: TextView = v.findViewById(R.id.connect_message)
    }

    fun cleanUp() {
        mClicker = null
        mStartScanClicker = null
        mContext = null
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 comes from getItemViewType for device positions, and any other value gets the
        // message layout.
        when (viewType) {
            0 -> {
                return DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.connect_card, parent, false) as LinearLayout)
            }
            else -> {
                return MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.connect_message, parent, false) as LinearLayout)
            }
        }
    }

    // 0 = device card, 1 = trailing status message
    override fun getItemViewType(position: Int): Int {
        // With 3 devices, getItemCount is 4: positions 0 to 2 are cards and position 3 is the
        // status row.
        return if (position < devices.size) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            0 -> {

                val device = devices[position]

                val deviceHolder = holder as DeviceViewHolder
                deviceHolder.deviceName.text = device.name
                deviceHolder.serialNumber.text = device.serialNumber

                // An unrecognized type blanks the text. A type missing from DeviceHelper.display
                // leaves the field as it was.
                if (device.type == DeviceType.notRecognized) {
                    deviceHolder.deviceType.text = ""
                } else if (DeviceHelper.display.containsKey(device.type)) {
                    deviceHolder.deviceType.text = DeviceHelper.display[device.type]
                }
                // Strengths other than these four leave the icon as it was.
                when (device.signal.strength) {
                    SignalStrength.WEAK -> deviceHolder.signalStrength.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.signal_strength0))
                    SignalStrength.FAIR -> deviceHolder.signalStrength.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.signal_strength1))
                    SignalStrength.GOOD -> deviceHolder.signalStrength.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.signal_strength2))
                    SignalStrength.EXCELLENT -> deviceHolder.signalStrength.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.signal_strength3))
                    else -> {}
                }
                // The two literals differ, so this depends only on isPastThreshold or mTimedOut.
                // When true, it replaces the strength icon chosen above with the no-signal icon.
                if ((device.isPastThreshold || mTimedOut) && "regular" != "screengrab") {
                    deviceHolder.signalStrength.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.signal_strength_none))
                    deviceHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.cardBackgroundColorTransparent))
                    deviceHolder.connectText.text = mContext!!.getString(R.string.connect_not_found)
                    deviceHolder.connectText.visibility = View.VISIBLE
                } else {
                    deviceHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.cardBackgroundColor))
                    deviceHolder.connectText.text = mContext!!.getString(R.string.connect_button)
                    deviceHolder.connectText.visibility = View.INVISIBLE
                }
                // The click reads devices[position] when tapped, not the device bound here, and
                // does nothing once cleanUp has cleared mClicker.
                deviceHolder.cardView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mClicker != null) {
                            val device = devices[position]
                            mClicker!!.onClick(device)
                        }
                    }
                })
            }
            1 -> {
                val messageHolder = holder as MessageViewHolder

                // Taps only start a scan while timed out. Otherwise the message is not actionable.
                messageHolder.message.setOnClickListener {
                    if (mTimedOut && mStartScanClicker != null) {
                        mStartScanClicker?.onStartScanClicked()
                    }
                }

                // The checks run in order of precedence: missing location permission wins over a
                // timeout, and a timeout wins over the Bluetooth state.
                if ("regular" == "screengrab") {
                    messageHolder.message.setText(R.string.connect_Scanning_for_devices)
                    messageHolder.imageView.visibility = View.INVISIBLE
                    messageHolder.loading.visibility = View.VISIBLE
                } else if (!MainActivity.locationPermissionGranted) {
                    messageHolder.message.setText(R.string.connect_location_not_granted)
                    messageHolder.imageView.setImageResource(R.drawable.bluetooth_off)
                    messageHolder.imageView.visibility = View.VISIBLE
                    messageHolder.loading.visibility = View.INVISIBLE
                } else if (mTimedOut) {
                    messageHolder.message.setText(R.string.connect_Start_scanning)
                    messageHolder.imageView.setImageResource(R.drawable.disconnect_gray)
                    messageHolder.imageView.visibility = View.VISIBLE
                    messageHolder.loading.visibility = View.INVISIBLE
                } else {
                    when (mBluetoothState) {
                        BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                            messageHolder.message.setText(R.string.connect_Bluetooth_not_powered)
                            messageHolder.imageView.setImageResource(R.drawable.bluetooth_off)
                            messageHolder.imageView.visibility = View.VISIBLE
                            messageHolder.loading.visibility = View.INVISIBLE
                        }
                        BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON -> {
                            messageHolder.message.setText(R.string.connect_Scanning_for_devices)
                            messageHolder.imageView.visibility = View.INVISIBLE
                            messageHolder.loading.visibility = View.VISIBLE
                        }
                        else -> {
                            // Adapter states other than off, turning off, turning on and on are
                            // logged and shown as a connection problem.
                            Logger.warning("Unhandled case in message view holder")
                            messageHolder.message.setText(R.string.connect_trouble_connecting)
                            messageHolder.imageView.visibility = View.VISIBLE
                            messageHolder.loading.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * The extra 1 is the trailing status row, so an empty device list still shows one message row.
     */
    override fun getItemCount(): Int {
        return devices.size + 1
    }
}
