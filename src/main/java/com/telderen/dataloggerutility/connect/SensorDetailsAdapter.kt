/*
 * Shows one sensor's details in a RecyclerView as a flat list of rows. createItems turns the
 * sensor's fields and measurements into Item records, each tagged with an ItemType.
 * getItemViewType exposes each tag's raw number, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the Item at the same position. The list stays empty until
 * reloadData or setSensor runs, because the constructor does not build it. Tapping the firmware
 * card sends FIRMWARE_CLICKED to the optional click delegate.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.RecyclerViewDividerViewHolder
import com.telderen.dataloggerutility.common.SectionHeaderViewHolder
import com.telderen.dataloggerutility.common.TitleDetailViewHolder
import com.telderen.dataloggerutility.common.UpdateFirmwareViewHolder
import com.telderen.sensors.Sensor

class SensorDetailsAdapter(
    private val mClickDelegate: ItemClicked?,
    private val mContext: Context,
    private var mSensor: Sensor?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Action string passed to the delegate's onClick when the firmware card is tapped.
         */
        val FIRMWARE_CLICKED = "com.telderen.dataloggerutility.FIRMWARE_CLICKED"
    }

    /**
     * Indexed by adapter position; getItemCount, getItemViewType and onBindViewHolder all read it
     * directly.
     */
    var items: ArrayList<Item> = arrayListOf()

    override fun getItemCount(): Int = items.count()

    /**
     * Rebuilds every row and then tells the RecyclerView the whole data set changed, so no per-row
     * animations run.
     */
    fun reloadData() {
        createItems()
        notifyDataSetChanged()
    }

    fun setSensor(sensor: Sensor) {
        mSensor = sensor
        reloadData()
    }

    fun createItems() {
        // A null sensor returns before the clear, so any rows from an earlier sensor stay on
        // screen.
        if (mSensor == null) { return }

        items.clear()

        val sensor = mSensor!!

        // The firmware button comes first, above the information header.
        if (sensor.isFirmwareUpdateAvailable) {
            items.add(Item(ItemType.BUTTON, mContext.getString(R.string.sensor_Update_Firmware)))
        }

        items.add(Item(ItemType.HEADER, mContext.getString(R.string.sensor_Information)))

        items.add(Item(ItemType.RIGHT_DETAIL, mContext.getString(R.string.sensor_Name), mSensor!!.name))
        // Each optional row is preceded by a divider, so dividers fall only between rows; with
        // serial and status present the section is Name, divider, Serial, divider, Status.
        if (mSensor!!.serialNumber != null) {
            addDividerItem()
            items.add(Item(ItemType.RIGHT_DETAIL, mContext.getString(R.string.sensor_Serial_number), mSensor!!.serialNumber!!))
        }
        if (mSensor!!.sensorFirmware != null) {
            addDividerItem()
            items.add(Item(ItemType.RIGHT_DETAIL, mContext.getString(R.string.sensor_Firmware), mSensor!!.sensorFirmware!!.meterDisplay()))
        }
        if (mSensor!!.status != null) {
            addDividerItem()
            items.add(Item(ItemType.RIGHT_DETAIL, mContext.getString(R.string.sensor_Status), "${mSensor!!.status}"))
        }
        if (mSensor!!.extraValue != null) {
            addDividerItem()
            items.add(Item(ItemType.RIGHT_DETAIL, mContext.getString(R.string.sensor_Extra_value), "${mSensor!!.extraValue}"))
        }
        if (mSensor!!.metadata != null) {
            addDividerItem()
            items.add(Item(ItemType.RIGHT_DETAIL, mContext.getString(R.string.sensor_Metadata), "${mSensor!!.metadata}"))
        }


        items.add(Item(ItemType.HEADER, mContext.getString(R.string.sensor_Measurements)))


        // Unlike the information section, a divider follows each measurement, so the last
        // measurement is also followed by one before the blank rows.
        for ((position, measurement) in mSensor!!.measurements.withIndex()) {
            // The header comes from the selected preference's linked data type only when both
            // group and index are set; with index 1 the second linked type's header is used,
            // otherwise the base type's header.
            val header = if (measurement.preferenceGroup != null && measurement.preferenceIndex != null) {
                measurement.preferenceGroup!!.selectedPreference().linkedDataTypes[measurement.preferenceIndex!!].header
            } else {
                measurement.baseType.header
            }

            items.add(Item(ItemType.RIGHT_DETAIL, header, measurement.processedFormatted(mContext)))
            addDividerItem()
        }


        // Two blank rows at the end of the list
        items.add(Item(ItemType.RIGHT_DETAIL, "", ""))
        items.add(Item(ItemType.RIGHT_DETAIL, "", ""))
    }

    private fun addDividerItem() {
        // Divider rows carry an empty title and a null detail, which onBindViewHolder never reads.
        items.add(Item(ItemType.DIVIDER, "", null))
    }

    /**
     * The raw values double as the view-type ids that getItemViewType returns and that both
     * onCreateViewHolder and onBindViewHolder compare against.
     */
    enum class ItemType(val raw: Int) {
        RIGHT_DETAIL(0),
        BUTTON(1),
        HEADER(2),
        DIVIDER(3)
    }

    inner class Item(val type: ItemType, val title: String, val rightDetail: String? = null)

    override fun getItemViewType(position: Int) : Int {
        return items[position].type.raw
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            viewType == ItemType.HEADER.raw -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.section_header_view, parent, false) as LinearLayout
                return  SectionHeaderViewHolder(layout)
            }
            viewType == ItemType.BUTTON.raw -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.update_firmware_card, parent, false) as LinearLayout
                return  UpdateFirmwareViewHolder(layout)
            }
            viewType == ItemType.RIGHT_DETAIL.raw -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.title_detail_viewholder, parent, false) as LinearLayout
                return  TitleDetailViewHolder(layout)
            }
            viewType == ItemType.DIVIDER.raw -> {
                val layout = LayoutInflater.from(parent.context).inflate(RecyclerViewDividerViewHolder.LAYOUT_ID, parent, false) as FrameLayout
                return  RecyclerViewDividerViewHolder(layout)
            }
        }

        // Any view type that no branch above matches falls back to the title-detail layout.
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.title_detail_viewholder, parent, false) as LinearLayout
        return  TitleDetailViewHolder(layout)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // holder.itemViewType is the value getItemViewType gave when the holder was created, so
        // each cast matches the holder built for that type. DIVIDER has no branch because its
        // holder needs no data.
        when (holder.itemViewType) {
            ItemType.HEADER.raw -> {
                val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
                sectionHeaderViewHolder.title.text = item.title
            }
            ItemType.BUTTON.raw -> {
                val updateFirmwareViewHolder = holder as UpdateFirmwareViewHolder
                updateFirmwareViewHolder.textView.text = item.title
                // The listener is set again on every bind, replacing the one on a recycled card;
                // with no delegate a tap does nothing.
                updateFirmwareViewHolder.cardView.setOnClickListener {
                    mClickDelegate?.onClick(FIRMWARE_CLICKED)
                }
            }
            ItemType.RIGHT_DETAIL.raw -> {
                val titleDetailViewHolder = holder as TitleDetailViewHolder
                titleDetailViewHolder.title.text = item.title
                titleDetailViewHolder.detail.text = item.rightDetail
            }
        }
    }

}
