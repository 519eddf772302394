/*
 * Turns one Device into the ordered list of cards shown by a RecyclerView: an optional
 * firmware-update card, a device summary, an action bar, one card per sensor, and a location card.
 * createItems flattens the current mDevice into Item records tagged with an ItemType, and
 * reloadData rebuilds that list and then tells the RecyclerView to redraw. onCreateViewHolder
 * inflates one of four card layouts per view type, and onBindViewHolder fills the card at a
 * position from both its Item and the shared mDevice. Taps are forwarded to the optional
 * ItemClicked delegate using the action strings in the companion object. Nothing builds the list
 * at construction, so callers must invoke setDevice or reloadData before any card appears.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.graphics.Color
import android.media.Image
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.UpdateFirmwareViewHolder
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.utility.LocalizedString
import com.telderen.packets.DeviceHelper
import com.telderen.sensors.Sensor

import java.text.DateFormat

/**
 * Adapts Device data for display.
 */

class DeviceViewAdapter(private val mClickDelegate: ItemClicked?, private val mContext: Context, mDevice: Device?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The raw number is what getItemViewType returns, and both onCreateViewHolder and
     * onBindViewHolder match on it, so each value must stay distinct. A new type needs a branch in
     * both: otherwise it inflates the device info card and then binds nothing.
     */
    enum class ItemType(val raw: Int) {
        DEVICE_INFO(0),
        ACTIONS(1),
        SENSOR(2),
        UPDATE(3),
        LOCATION(4),
    }

    /**
     * Read by createItems and by onBindViewHolder. The device info and location branches
     * dereference it with !!, and those cards are only created after a non-null device has gone
     * through createItems.
     */
    private var mDevice: Device? = mDevice

    /**
     * Swapping the device rebuilds every item and redraws the whole list, so no per-card change is
     * reported to the RecyclerView.
     */
    fun setDevice(device: Device) {
        mDevice = device
        reloadData()
    }

    /**
     * Which fields matter depends on the type. Sensor cards use sensor, port, sensorIndex,
     * showChevron and showBadge. Location and update cards use title, and location cards also use
     * port and showChevron.
     */
    inner class Item(val type: ItemType) {
        /**
         * Stays empty unless createItems sets it for an update or location card.
         */
        var title = ""
        var port: String? = null
        var sensor: Sensor? = null
        var showChevron = false
        /**
         * Position of the sensor in device.sensors, kept even when neighbouring ports are filtered
         * out. It stays null for onboard barometer and battery cards, which makes their tap
         * listener do nothing.
         */
        var sensorIndex: Int? = null
        /**
         * Set from the sensor's own firmware-update flag; the binder then shows a badge reading
         * "1".
         */
        var showBadge = false
        var image: Image? = null
    }

    /**
     * Looks up the device_info_card views once at creation, so each rebind of a recycled holder
     * only sets text and images.
     */
    class DeviceInfoViewHolder(v: LinearLayout) : RecyclerView.ViewHolder(v) {

        var name: TextView
        var serialNumber: TextView
        var lastUpdated: TextView
        var deviceType: TextView
        var batteryImage: ImageView
        var batteryText: TextView
        var storageText: TextView
        var firmwareVersion: TextView
        var measurementInterval: TextView

        init {
            name = v.findViewById(R.id.device_name)
            serialNumber = v.findViewById(R.id.device_sn)
            lastUpdated = v.findViewById(R.id.device_last_updated)
            deviceType = v.findViewById(R.id.device_type)
            batteryImage = v.findViewById(R.id.device_battery_image)
            batteryText = v.findViewById(R.id.device_battery_text)
            storageText = v.findViewById(R.id.device_storage_text)
            firmwareVersion = v.findViewById(R.id.device_fw)
            measurementInterval = v.findViewById(R.id.device_measurement_interval)
        }
    }

    /**
     * The four tappable regions of the action card; onBindViewHolder attaches a listener to each
     * one.
     */
    class DeviceActionViewHolder(v: LinearLayout) : RecyclerView.ViewHolder(v) {

        var scanLayout: LinearLayout
        var configureLayout: LinearLayout
        var downloadLayout: LinearLayout
        var networkLayout: LinearLayout

        init {
            scanLayout = v.findViewById(R.id.scan_layout)
            configureLayout = v.findViewById(R.id.configure_layout)
            downloadLayout = v.findViewById(R.id.download_action_layout)
            networkLayout = v.findViewById(R.id.cell_network_action_layout)
        }
    }

    /**
     * Shared by sensor and location cards because both inflate device_sensor_card. The fourteen
     * fixed label/value pairs cap a card at 14 visible rows.
     */
    class SensorViewHolder(v: LinearLayout) : RecyclerView.ViewHolder(v) {

        var cardView: CardView
        var sensorName: TextView
        var port: TextView
        var chevron: ImageView
        var badge: TextView
        var label1: TextView
        var value1: TextView
        var label2: TextView
        var value2: TextView
        var label3: TextView
        var value3: TextView
        var label4: TextView
        var value4: TextView
        var label5: TextView
        var value5: TextView
        var label6: TextView
        var value6: TextView
        var label7: TextView
        var value7: TextView
        var label8: TextView
        var value8: TextView
        var label9: TextView
        var value9: TextView
        var label10: TextView
        var value10: TextView
        var label11: TextView
        var value11: TextView
        var label12: TextView
        var value12: TextView
        var label13: TextView
        var value13: TextView
        var label14: TextView
        var value14: TextView

        init {
            cardView = v.findViewById(R.id.sensor_card)
            sensorName = v.findViewById(R.id.sensor_name)
            port = v.findViewById(R.id.port_number)
            chevron = v.findViewById(R.id.chevron)
            val badgeLayout = v.findViewById<FrameLayout>(R.id.badge)
            badge = v.findViewById(R.id.badge_text)
            label1 = v.findViewById(R.id.label1)
            value1 = v.findViewById(R.id.value1)
            label2 = v.findViewById(R.id.label2)
            value2 = v.findViewById(R.id.value2)
            label3 = v.findViewById(R.id.label3)
            value3 = v.findViewById(R.id.value3)
            label4 = v.findViewById(R.id.label4)
            value4 = v.findViewById(R.id.value4)
            label5 = v.findViewById(R.id.label5)
            value5 = v.findViewById(R.id.value5)
            label6 = v.findViewById(R.id.label6)
            value6 = v.findViewById(R.id.value6)
            label7 = v.findViewById(R.id.label7)
            value7 = v.findViewById(R.id.value7)
            label8 = v.findViewById(R.id.label8)
            value8 = v.findViewById(R.id.value8)
            label9 = v.findViewById(R.id.label9)
            value9 = v.findViewById(R.id.value9)
            label10 = v.findViewById(R.id.label10)
            value10 = v.findViewById(R.id.value10)
            label11 = v.findViewById(R.id.label11)
            value11 = v.findViewById(R.id.value11)
            label12 = v.findViewById(R.id.label12)
            value12 = v.findViewById(R.id.value12)
            label13 = v.findViewById(R.id.label13)
            value13 = v.findViewById(R.id.value13)
            label14 = v.findViewById(R.id.label14)
            value14 = v.findViewById(R.id.value14)
        }

        /**
         * Index is zero-based, so index 0 writes label1/value1 and index 13 writes
         * label14/value14. Any other index matches no branch here or in setVisibility, so nothing
         * changes.
         */
        fun setText(index: Int, name: String, value: String) {
            when(index) {
                0 -> {
                    label1.text = name
                    value1.text = value
                }
                1 -> {
                    label2.text = name
                    value2.text = value
                }
                2 -> {
                    label3.text = name
                    value3.text = value
                }
                3 -> {
                    label4.text = name
                    value4.text = value
                }
                4 -> {
                    label5.text = name
                    value5.text = value
                }
                5 -> {
                    label6.text = name
                    value6.text = value
                }
                6 -> {
                    label7.text = name
                    value7.text = value
                }
                7 -> {
                    label8.text = name
                    value8.text = value
                }
                8 -> {
                    label9.text = name
                    value9.text = value
                }
                9 -> {
                    label10.text = name
                    value10.text = value
                }
                10 -> {
                    label11.text = name
                    value11.text = value
                }
                11 -> {
                    label12.text = name
                    value12.text = value
                }
                12 -> {
                    label13.text = name
                    value13.text = value
                }
                13 -> {
                    label14.text = name
                    value14.text = value
                }
            }
            // Showing the row is needed because a recycled holder may have hidden it while bound
            // to a previous card with fewer rows.
            setVisibility(index, true)
        }

        /**
         * GONE rather than INVISIBLE, so hidden rows take no space and the card shrinks to the
         * rows in use.
         */
        fun setVisibility(index: Int, show: Boolean) {
            when(index) {
                0 -> if (show) {
                        label1.visibility = View.VISIBLE
                        value1.visibility = View.VISIBLE
                    } else {
                        label1.visibility = View.GONE
                        value1.visibility = View.GONE
                    }
                1 -> if (show) {
                        label2.visibility = View.VISIBLE
                        value2.visibility = View.VISIBLE
                    } else {
                        label2.visibility = View.GONE
                        value2.visibility = View.GONE
                    }
                2 -> if (show) {
                        label3.visibility = View.VISIBLE
                        value3.visibility = View.VISIBLE
                    } else {
                        label3.visibility = View.GONE
                        value3.visibility = View.GONE
                    }
                3 -> if (show) {
                        label4.visibility = View.VISIBLE
                        value4.visibility = View.VISIBLE
                    } else {
                        label4.visibility = View.GONE
                        value4.visibility = View.GONE
                    }
                4 -> if (show) {
                        label5.visibility = View.VISIBLE
                        value5.visibility = View.VISIBLE
                    } else {
                        label5.visibility = View.GONE
                        value5.visibility = View.GONE
                    }
                5 -> if (show) {
                        label6.visibility = View.VISIBLE
                        value6.visibility = View.VISIBLE
                    } else {
                        label6.visibility = View.GONE
                        value6.visibility = View.GONE
                    }
                6 -> if (show) {
                        label7.visibility = View.VISIBLE
                        value7.visibility = View.VISIBLE
                    } else {
                        label7.visibility = View.GONE
                        value7.visibility = View.GONE
                    }
                7 -> if (show) {
                        label8.visibility = View.VISIBLE
                        value8.visibility = View.VISIBLE
                    } else {
                        label8.visibility = View.GONE
                        value8.visibility = View.GONE
                    }
                8 -> if (show) {
                        label9.visibility = View.VISIBLE
                        value9.visibility = View.VISIBLE
                    } else {
                        label9.visibility = View.GONE
                        value9.visibility = View.GONE
                    }
                9 -> if (show) {
                        label10.visibility = View.VISIBLE
                        value10.visibility = View.VISIBLE
                    } else {
                        label10.visibility = View.GONE
                        value10.visibility = View.GONE
                    }
                10 -> if (show) {
                        label11.visibility = View.VISIBLE
                        value11.visibility = View.VISIBLE
                    } else {
                        label11.visibility = View.GONE
                        value11.visibility = View.GONE
                    }
                11 -> if (show) {
                        label12.visibility = View.VISIBLE
                        value12.visibility = View.VISIBLE
                    } else {
                        label12.visibility = View.GONE
                        value12.visibility = View.GONE
                    }
                12 -> if (show) {
                        label13.visibility = View.VISIBLE
                        value13.visibility = View.VISIBLE
                    } else {
                        label13.visibility = View.GONE
                        value13.visibility = View.GONE
                    }
                13 -> if (show) {
                        label14.visibility = View.VISIBLE
                        value14.visibility = View.VISIBLE
                    } else {
                        label14.visibility = View.GONE
                        value14.visibility = View.GONE
                    }
            }
        }
    }

    /**
     * The list must be rebuilt before notifyDataSetChanged. Otherwise the RecyclerView would
     * re-query getItemCount and the positions against the old items.
     */
    fun reloadData() {
        createItems()
        notifyDataSetChanged()
    }

    /**
     * Its index is the adapter position used by getItemViewType, onBindViewHolder and
     * getItemCount, so order here is display order.
     */
    var items: ArrayList<Item> = ArrayList()

    fun createItems() {
        // With no device, the method returns before clearing, so whatever items were built earlier
        // stay in place.
        val device = mDevice ?: return

        // Cleared first so that repeated reloads replace the list instead of appending duplicate
        // cards.
        items .clear()

        // The update card is added before everything else, so when present it sits above the
        // device info card at position 0. The title fills the format string with
        // DeviceHelper.display looked up by device.type.
        if (device.isFirmwareUpdateAvailable) {
            val item = Item(ItemType.UPDATE)
            item.title = String.format(mContext.getString(R.string.device_Update_firmware_formatted), DeviceHelper.display[device.type])
            items.add(item)
        }

        items.add(Item(ItemType.DEVICE_INFO))
        items.add(Item(ItemType.ACTIONS))

        // The default preferences are read once per sensor. With unconfiguredPorts set, every port
        // gets a card; otherwise only sensors with isRealSensor do. Example: sensors at indices 0
        // (real), 1 (not real) and 2 (real) with the preference off give two cards, labelled port
        // 1 and port 3, with sensorIndex 0 and 2.
        device.sensors.withIndex().forEach { (index, sensor) ->
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("unconfiguredPorts", false) || sensor.isRealSensor) {
                val item = Item(ItemType.SENSOR)
                item.sensor = sensor
                if (sensor.isFirmwareUpdateAvailable) {
                    item.showBadge = true
                }
                // The port number is one-based (index + 1) and is built from the LocalizedString
                // lookup of device_Port_formatted.
                item.port = String.format(LocalizedString.get("device_Port_formatted", mContext),index + 1)
                item.sensorIndex = index
                // The chevron appears only for real sensors, the same condition the card's tap
                // listener checks before forwarding a click.
                item.showChevron = sensor.isRealSensor
                items.add(item)
            }
        }
        // The onboard barometer and battery follow the port cards. They get no sensorIndex and
        // keep showChevron false, so their cards show no chevron and ignore taps.
        device.barometer?.let {
            val item = Item(ItemType.SENSOR)
            item.sensor = it
            item.port = mContext.getString(R.string.device_Onboard)
            items.add(item)
        }

        device.battery?.let {
            val item = Item(ItemType.SENSOR)
            item.sensor = it
            item.port = mContext.getString(R.string.device_Onboard)
            items.add(item)
        }

        // All three coordinates must be present; the location binder force-unwraps each of them.
        if ((device.latitude != null) && (device.longitude != null) && (device.altitude != null)) {
            val item = Item(ItemType.LOCATION)
            item.title = mContext.getString(R.string.map_card_title)
            item.port = mContext.getString(R.string.device_Onboard)
            item.showChevron = true
            items.add(item)
        }
    }

    /**
     * Maps the position to its ItemType raw value; onCreateViewHolder later receives that number
     * as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.raw
    }

    /**
     * SENSOR and LOCATION share the device_sensor_card layout and SensorViewHolder, so a recycled
     * holder can move between those two kinds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v: LinearLayout?
        return when (viewType) {
            ItemType.DEVICE_INFO.raw -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.device_info_card, parent, false) as LinearLayout
                DeviceInfoViewHolder(v)
            }
            ItemType.ACTIONS.raw -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.device_action_card, parent, false) as LinearLayout
                DeviceActionViewHolder(v)
            }
            ItemType.SENSOR.raw, ItemType.LOCATION.raw -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.device_sensor_card, parent, false) as LinearLayout
                SensorViewHolder(v)
            }
            ItemType.UPDATE.raw -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.update_firmware_card, parent, false) as LinearLayout
                UpdateFirmwareViewHolder(v)
            }
            else -> {
                // Any view type not listed falls back to the device info card.
                v = LayoutInflater.from(parent.context).inflate(R.layout.device_info_card, parent, false) as LinearLayout
                DeviceInfoViewHolder(v)
            }
        }
    }

    /**
     * Dispatches on holder.itemViewType, which matches items[position].type because the holder was
     * created for the number getItemViewType returned. Every branch reassigns all of its visible
     * state, because holders are recycled across positions.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder.itemViewType) {
            ItemType.DEVICE_INFO.raw -> {
                val deviceInfoViewHolder = holder as DeviceInfoViewHolder
                // Name, serial number and measurement interval are copied straight from the
                // device, the interval through its toString.
                deviceInfoViewHolder.name.text = mDevice!!.name
                deviceInfoViewHolder.serialNumber.text = mDevice!!.serialNumber
                deviceInfoViewHolder.measurementInterval.text = mDevice!!.measurementInterval.toString()
                // The first battery measurement is taken as the battery reading; without one the
                // text is empty.
                deviceInfoViewHolder.batteryText.text = mDevice!!.battery?.measurements?.getOrNull(0)?.processedFormatted(mContext) ?: ""

                // Storage
                if (mDevice!!.dataStoragePercentFull() == 0.0) {
                    // Storage text has three bands: exactly 0.0 shows "0%", any value below 1 (for
                    // example 0.4) shows "< 1%", and anything else is printed as a whole percent.
                    deviceInfoViewHolder.storageText.text = "0%"
                } else if (mDevice!!.dataStoragePercentFull() < 1) {
                    deviceInfoViewHolder.storageText.text = "< 1%"
                }
                else{
                    // The format prints the number with no decimals followed by a literal percent
                    // sign; for example 57.6 becomes "58%".
                    deviceInfoViewHolder.storageText.text = String.format("%1\$.0f%%", mDevice!!.dataStoragePercentFull())
                }

                // Firmware version
                val firmwareVersion = mDevice!!.firmwareVersion
                // A null firmware version shows "N/A"; otherwise the version's toString is shown.
                if (firmwareVersion != null) {
                    deviceInfoViewHolder.firmwareVersion.text = firmwareVersion.toString()
                } else {
                    deviceInfoViewHolder.firmwareVersion.text = "N/A"
                }

                val lastUpdated = mDevice!!.lastUpdated
                if (lastUpdated != null) {
                    // The short time style of the default locale shows only the time of day, not
                    // the date, of the last update.
                    val format = DateFormat.getTimeInstance(DateFormat.SHORT);
                    deviceInfoViewHolder.lastUpdated.text = format.format(mDevice!!.lastUpdated)
                } else {
                    deviceInfoViewHolder.lastUpdated.text = "N/A"
                }



                // battery
                val battery = mDevice!!.battery!!.measurements[0].processed

                // The icon is chosen from the first battery measurement's processed value, the
                // reading that also feeds the battery text. The first band whose upper bound is
                // not exceeded wins: 37 is above 30 but at most 40, so battery40 is shown; 5 or
                // less gives battery5, and above 90 gives battery100.
                if (battery <= 5)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery5))
                else if (battery <= 10)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery10))
                else if (battery <= 20)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery20))
                else if (battery <= 30)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery30))
                else if (battery <= 40)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery40))
                else if (battery <= 50)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery50))
                else if (battery <= 60)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery60))
                else if (battery <= 70)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery70))
                else if (battery <= 80)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery80))
                else if (battery <= 90)
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery90))
                else
                    deviceInfoViewHolder.batteryImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battery100))
            }
            ItemType.ACTIONS.raw -> {
                val actionsViewHolder = holder as DeviceActionViewHolder
                // Each bind sets new listeners that replace the previous ones. Scan, configure and
                // download forward their action string without checking the device.
                actionsViewHolder.scanLayout.setOnClickListener { mClickDelegate?.onClick(SCAN_CLICKED) }
                actionsViewHolder.configureLayout.setOnClickListener { mClickDelegate?.onClick(CONFIGURE_CLICKED) }
                actionsViewHolder.downloadLayout.setOnClickListener { mClickDelegate?.onClick(DOWNLOAD_CLICKED) }
                // The network tap is forwarded only when a device is set and it reports
                // cellularEnabled.
                actionsViewHolder.networkLayout.setOnClickListener {
                    if (mDevice!=null)
                        if (mDevice!!.cellularEnabled or ("regular" == "screengrab") )
                            mClickDelegate?.onClick(NETWORK_CLICKED)
                }

                if (mDevice!=null)
                    // When cellularEnabled is false the network icon is dimmed with a translucent
                    // light-grey filter. Otherwise the filter is cleared, so a recycled card does
                    // not keep the dimmed look.
                    if (mDevice!!.cellularEnabled  == false){
                        val networkImage = actionsViewHolder.networkLayout.findViewById<ImageView?>(R.id.cellNetworkImageView)
                        networkImage?.setColorFilter(Color.argb(200, 200, 200, 200))
                    } else
                        actionsViewHolder.networkLayout.findViewById<ImageView?>(R.id.cellNetworkImageView)?.clearColorFilter()
            }
            ItemType.SENSOR.raw -> {
                val sensorViewHolder = holder as SensorViewHolder
                val item = items[position]
                val sensor = item.sensor

                var error = true
                if (sensor != null) {
                    sensorViewHolder.sensorName.text = sensor.name
                    sensorViewHolder.port.text = item.port

                    // Error mode requires a non-empty measurement list in which every measurement
                    // has a non-null error and every error equals the first one. Three
                    // measurements all carrying the same error qualify. If one of them has no
                    // error, or two errors differ, the card falls back to normal rows. An empty
                    // list is never error mode.
                    error = sensor.measurements.size > 0 && (sensor.measurements.filter {it.error != null }.size == sensor.measurements.size &&  sensor.measurements[0].error != null && sensor.measurements.filter { it.error == sensor.measurements[0].error }.size == sensor.measurements.size)

                    // In error mode the whole card collapses to one row: the measurement_error
                    // label with the first measurement's formatted value. Rows 1 to 13 are hidden.
                    if (error) {
                        (0 until 14).forEach {
                            if (it == 0) {
                                sensorViewHolder.setText(it, mContext.getString(R.string.measurement_error), sensor.measurements[0].processedFormatted(mContext))
                            } else {
                                sensorViewHolder.setVisibility(it, false)
                            }
                        }
                    }
                    else {
                        (0 until 14).forEach {
                            // Normal mode fills the first min(size, 14) rows and hides the rest.
                            // For example, 3 measurements fill rows 0 to 2 and hide rows 3 to 13.
                            // An empty list hides all 14 rows, and measurements past the
                            // fourteenth are not shown.
                            if (it < sensor.measurements.size) {
                                val measurement = sensor.measurements[it]
                                var header: String

                                // The header comes from the linked data type of the measurement's
                                // preference group only when both the group and the index are set.
                                // Otherwise it falls back to the header of the measurement's base
                                // type.
                                if (measurement.preferenceGroup != null && measurement.preferenceIndex != null) {
                                    header = measurement.preferenceGroup!!.selectedPreference().linkedDataTypes[measurement.preferenceIndex!!].header
                                }
                                else {
                                    header = measurement.baseType.header
                                }

                                sensorViewHolder.setText(it, header, measurement.processedFormatted(mContext) )
                            }
                            else {
                                sensorViewHolder.setVisibility(it, false)
                            }
                        }
                    }
                }

                // The chevron is reset on every bind, because location cards reuse the same holder
                // and may have left it visible.
                if (item.showChevron) {
                    sensorViewHolder.chevron.visibility = View.VISIBLE
                } else {
                    sensorViewHolder.chevron.visibility = View.GONE
                }

                if (item.showBadge) {
                    // The badge shows a fixed count of "1" whenever the sensor has a firmware
                    // update; cards without one hide it.
                    sensorViewHolder.badge.text = "1"
                    sensorViewHolder.badge.visibility = View.VISIBLE
                } else {
                    sensorViewHolder.badge.visibility = View.GONE
                }

                // The listener captures this bind's item and sensor, so a tap reports the sensor
                // the card was last bound to. Onboard cards (no sensorIndex) and sensors without
                // isRealSensor do nothing.
                sensorViewHolder.cardView.setOnClickListener{
                    if (item.sensorIndex != null && sensor != null && sensor.isRealSensor) {
                        // The sensor's position in device.sensors goes to the delegate as a
                        // decimal string alongside SENSOR_CLICKED.
                        mClickDelegate?.onClick(SENSOR_CLICKED, item.sensorIndex!!.toString())
                    }
                }
            }
            ItemType.LOCATION.raw -> {
                val sensorViewHolder = holder as SensorViewHolder
                val item = items[position]
                // These unwraps rely on createItems adding a location card only when latitude,
                // longitude and altitude are all non-null on mDevice.
                val latitude = mDevice!!.latitude!!
                val longitude = mDevice!!.longitude!!
                val altitude = mDevice!!.altitude!!

                sensorViewHolder.sensorName.text = item.title
                sensorViewHolder.port.text = item.port

                // Rows 0 to 2 hold latitude, longitude and altitude. Each label and format string
                // comes from resources; latitude and longitude share one format.
                sensorViewHolder.setText(0, mContext.getString(R.string.map_latitude), String.format(mContext.getString(R.string.map_lat_long_formatted), latitude))
                sensorViewHolder.setText(1, mContext.getString(R.string.map_longitude), String.format(mContext.getString(R.string.map_lat_long_formatted), longitude))
                sensorViewHolder.setText(2, mContext.getString(R.string.map_altitude), String.format(mContext.getString(R.string.map_altitude_formatted), altitude))

                (3 until 14).forEach {
                    // Rows 3 to 13 are hidden here, because a holder recycled from a sensor card
                    // may still show measurement rows there.
                    sensorViewHolder.setVisibility(it, false)
                }

                sensorViewHolder.cardView.setOnClickListener{
                    mClickDelegate?.onClick(LOCATION_CLICKED)
                }

                if (item.showChevron) {
                    sensorViewHolder.chevron.visibility = View.VISIBLE
                } else {
                    sensorViewHolder.chevron.visibility = View.GONE
                }

                // The badge is always hidden on the location card, since a recycled sensor holder
                // may still be showing its update badge.
                sensorViewHolder.badge.visibility = View.GONE
            }
            ItemType.UPDATE.raw -> {
                // The holder type comes from the common package; its textView receives the
                // formatted update title built in createItems.
                val updateFirmwareViewHolder = holder as UpdateFirmwareViewHolder
                val item = items[position]
                updateFirmwareViewHolder.textView.text = item.title
                updateFirmwareViewHolder.cardView.setOnClickListener{
                    mClickDelegate?.onClick(UPDATE_CLICKED)
                }
            }
        }
    }

    /**
     * The count follows the list last built by createItems, so it is 0 until setDevice or
     * reloadData has run with a device.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Action strings passed to ItemClicked.onClick to say which part of the screen was tapped.
     * SENSOR_CLICKED is the only one sent with a second argument, the sensor index.
     */
    companion object {
        val SCAN_CLICKED = "com.telderen.dataloggerutility.SCAN_CLICKED"
        val CONFIGURE_CLICKED = "com.telderen.dataloggerutility.CONFIGURE_CLICKED"
        val DOWNLOAD_CLICKED = "com.telderen.dataloggerutility.DOWNLOAD_CLICKED"
        val SENSOR_CLICKED = "com.telderen.dataloggerutility.SENSOR_CLICKED"
        val LOCATION_CLICKED = "com.telderen.dataloggerutility.LOCATION_CLICKED"
        val UPDATE_CLICKED = "com.telderen.dataloggerutility.UPDATE_CLICKED"
        val NETWORK_CLICKED = "com.telderen.dataloggerutility.NETWORK_CLICKED"
    }

}
