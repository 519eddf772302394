/*
 * Builds the list behind a sensor picker by flattening categories of selectable sensors into one
 * list of header and sensor rows, which a text query can narrow. The device slot being edited is
 * fixed at construction by sensorIndex into the configuration manager's new device, and that
 * slot's current sensor is shown checked. Tapping a sensor row writes that sensor into the same
 * slot, redraws every row so the checkmark moves, and then calls the delegate.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.telderen.dataloggerutility.common.ImageSubtitleViewHolder
import com.telderen.dataloggerutility.common.SectionHeaderViewHolder
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.utility.LocalizedString
import com.telderen.sensors.Sensor
import com.telderen.sensors.SensorFactory

class SelectSensorAdapter(private val mContext: Context, private val mConfigManager: ConfigurationManager, private val sensorIndex: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A row of the flattened list; a null sensor marks it as a category header, whose title is
     * passed through LocalizedString when shown.
     */
    class Item (var title:String, var sensor: Sensor? = null)

    companion object {
        val HEADER = 1
        val SENSOR = 2
    }

    var delegate: SelectSensorDelegate? = null
    var items: ArrayList<Item> = ArrayList()
    var filteredItems: List<Item> = listOf()
    var currentSensor: Sensor
    /**
     * Number of the sensor that gets the checkmark; rows are compared by number, not identity, so
     * a factory sensor with the same number is checked.
     */
    var selectedSensorNumber: Int = 0

    init {
        currentSensor = mConfigManager.newDevice.sensors[sensorIndex]
        selectedSensorNumber = currentSensor.number
        createItems()
    }

    fun createItems() {
        val sensors = SensorFactory.selectableSensorsByCategory().toMutableList()

        // Catch edge case where sensor is not selectable and not currently in sensors -- so add in new "other" category to facilitate
        var foundSensor = false
        for (category in sensors) {
            val sensorsInCat = category.sensors.filter { it.number == selectedSensorNumber }
            if (sensorsInCat.isNotEmpty()) {
                foundSensor = true
                break
            }
        }
        if (!foundSensor) {
            val otherCategory = SensorFactory.otherCategory()
            otherCategory.addSensor(currentSensor, true)
            sensors.add(otherCategory)
        }

        // Rebuilt from scratch, so calling createItems again does not duplicate rows; each
        // category gives one header followed by its sensors, in factory order.
        items.clear()
        for (category in sensors) {
            val header = Item(category.display)
            items.add(header)
            for (sensor in category.sensors) {
                val item = Item(sensor.name, sensor)
                items.add(item)
            }
        }
        filterItems(null)
    }

    fun filterItems(query: String?) {
        if (query == null) {
            filteredItems = items
        } else {
            // Case-insensitive substring match on titles, applied to headers too: query "temp"
            // keeps a sensor named "Temperature" but drops its header unless the header title also
            // contains "temp". A null query shows everything, and an empty query matches every
            // title.
            filteredItems = items.filter {
                it.title.contains(query, true)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val item = filteredItems[position]
        // Example: items [header, sensor, sensor] give view types 1, 2, 2, which
        // onCreateViewHolder uses to pick the layout.
        return if(item.sensor == null) HEADER else SENSOR
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER) {
            val view: LinearLayout = LayoutInflater.from(parent.context)
                    .inflate(SectionHeaderViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return SectionHeaderViewHolder(view)
        }

        val view: LinearLayout = LayoutInflater.from(parent.context)
                .inflate(ImageSubtitleViewHolder.LAYOUT_ID, parent, false) as LinearLayout

        return ImageSubtitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = filteredItems[position]
        val sensor = item.sensor

        if (sensor == null) {
            (holder as SectionHeaderViewHolder).title.text = LocalizedString.get(item.title, mContext)
        } else {
            (holder as ImageSubtitleViewHolder).let {
                val imageId = sensor.imageId(mContext)
                it.image.setImageDrawable(ContextCompat.getDrawable(mContext, imageId))
                it.title.text = sensor.name
                it.subtitle.text = sensor.allDescriptions()
                it.checkmark.visibility = if (selectedSensorNumber == sensor.number) View.VISIBLE else View.INVISIBLE
                it.view.setOnClickListener {
                    selectedSensorNumber = sensor.number
                    // The device is updated before the delegate is called, so whatever the
                    // delegate does next already sees the new sensor in this slot.
                    mConfigManager.newDevice.sensors[sensorIndex] = sensor
                    notifyDataSetChanged()
                    delegate?.sensorSelected()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }
}
