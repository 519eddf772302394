/*
 * Shows one editable depth row for the device and one for each of its sensors, and writes each
 * valid typed value into the configuration manager's new device elevation. createItems builds the
 * rows from the manager, so the list stays empty until setConfigManager is called with a manager.
 * Row 0 edits the device elevation, and row n (n ≥ 1) edits the sensor elevation at index n − 1.
 * Each bound row keeps its own text watcher in the input's tag. That watcher checks the text and
 * sets the two public error flags, which a caller can read.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.ImageSubtitleViewHolder
import com.telderen.dataloggerutility.common.LabelAndEditTextViewHolder
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.model.Elevation
import com.telderen.packets.custom.MetadataPacket
import com.telderen.sensors.Sensor

/**
 * The manager may start as null. onBindViewHolder dereferences it with !!, but no rows exist to
 * bind until a non-null manager has built them.
 */
class DepthConfigureAdapter(private val mContext: Context, private var mConfigManager: ConfigurationManager?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = ArrayList<Item>()
    /**
     * Holds the state of the last edited row only. A value out of range in one row is cleared when
     * another row then takes a value in range.
     */
    var depthLimitError = false
    /**
     * True while the last edited row holds text that is not empty and fails to parse.
     */
    var depthNaNError = false

    fun setConfigManager(manager: ConfigurationManager) {
        mConfigManager = manager
        createItems()
        notifyDataSetChanged()
    }

    private fun createItems() {
        // With no manager, the existing rows are left unchanged.
        if (mConfigManager == null)
            return
        // Cleared first so that calling setConfigManager again does not duplicate rows.
        items.clear()
        //adding depth header
        items.add(Item(mContext.getString(R.string.depth_Device_name, mConfigManager!!.newDevice.name), ItemType.DEPTH))
        // Every row has type DEPTH. Sensor at index 0 is labelled port 1 and sits at position 1,
        // after the device row, which has no sensor.
        for ((index, sensor) in mConfigManager!!.newDevice.sensors.withIndex()) {
            items.add(Item(String.format(mContext.getString(R.string.depth_Port_formatted), index + 1), ItemType.DEPTH, sensor))
        }
    }

    /**
     * Returns the raw int of the row's ItemType, which onCreateViewHolder compares against.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.raw
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == ItemType.DEPTH.raw) {
            val layout = LayoutInflater.from(parent.context).inflate(LabelAndEditTextViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return LabelAndEditTextViewHolder(layout)
        } else {
            val layout = LayoutInflater.from(parent.context).inflate(ImageSubtitleViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return ImageSubtitleViewHolder(layout)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = items[position]
        val viewType = holder.itemViewType

        if (viewType == ItemType.DEPTH.raw) {

            val labelTextEditVh = holder as LabelAndEditTextViewHolder
            // A rebound row first drops the watcher of its earlier position.
            (labelTextEditVh.textInput.tag as? TextWatcher)?.let { labelTextEditVh.textInput.removeTextChangedListener(it) }

            // Position 0 is the device row, and every other position is a sensor row.
            if (position == 0) {
                labelTextEditVh.image.setImageDrawable(ContextCompat.getDrawable(mContext, mContext.resources.getIdentifier("zl_6", "drawable", mContext.packageName)))
                labelTextEditVh.label.text = mContext.getString(R.string.depth_Device_hint_value, items[position].title)
                labelTextEditVh.textInput.hint = mContext.getString(R.string.depth_No_depth_given)
                // noElevation marks a missing value. It is shown as empty text so that the hint
                // appears instead.
                if (mConfigManager!!.newDevice.elevation.convertedDeviceElevation != MetadataPacket.noElevation)
                    labelTextEditVh.textInput.setText(mConfigManager!!.newDevice.elevation.convertedDeviceElevation.toString())
                else
                    labelTextEditVh.textInput.setText("")
            } else {
                val sensor = item.sensor!!
                labelTextEditVh.image.setImageDrawable(ContextCompat.getDrawable(mContext, sensor.imageId(mContext)))
                labelTextEditVh.label.text = mContext.getString(R.string.depth_Sensor_hint_value, position, items[position].sensor?.shortName)
                labelTextEditVh.textInput.hint = mContext.getString(R.string.depth_No_depth_given)
                // Sensor values are indexed by position − 1 and shown as whole numbers through
                // toInt.
                if (mConfigManager!!.newDevice.elevation.convertedSensorElevations!![position - 1] != MetadataPacket.noElevation)
                    labelTextEditVh.textInput.setText(mConfigManager!!.newDevice.elevation.convertedSensorElevations!![position - 1].toInt().toString())
                else
                    labelTextEditVh.textInput.setText("")
            }

            // The setText calls above run before this watcher is attached, so filling the row
            // neither triggers validation nor writes back to the manager.
            labelTextEditVh.textInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    // Trims all characters up to and including the space, so blank input becomes
                    // "" and takes the empty path in the catch.
                    val typedValue = labelTextEditVh.textInput.text.toString().trim { it <= ' ' }
                    try {
                        val depth = java.lang.Double.parseDouble(typedValue)
                        // Bounds are inclusive. For a value outside min..max, only the error is
                        // shown and the stored elevation keeps its previous value.
                        if (depth < Elevation.depthPreference.min || depth > Elevation.depthPreference.max) {
                            labelTextEditVh.textLayout.error = mContext.getString(R.string.depth_Limit_error, Elevation.depthPreference.min, Elevation.depthPreference.max)
                            depthLimitError = true
                        } else {
                            if (position == 0)
                                // toShort parses the trimmed text. A value with a fraction, e.g.
                                // 1.5, passes parseDouble but throws here and is reported by the
                                // catch as not a number.
                                mConfigManager!!.newDevice.elevation.convertedDeviceElevation = typedValue.toShort()
                            else
                                mConfigManager!!.newDevice.elevation.convertedSensorElevations!![position - 1] = typedValue.toShort()

                            labelTextEditVh.textLayout.isErrorEnabled = false
                            depthLimitError = false
                        }
                        // Reached only when parsing succeeded and no toShort call threw, even if
                        // the value is out of range.
                        depthNaNError = false
                    } catch (e: NumberFormatException) {
                        // Empty text stores noElevation, removes the error and clears
                        // depthNaNError. depthLimitError is left as it was.
                        if (typedValue == "") {
                            if (position == 0)
                                mConfigManager!!.newDevice.elevation.convertedDeviceElevation = MetadataPacket.noElevation
                            else
                                mConfigManager!!.newDevice.elevation.convertedSensorElevations!![position - 1] = MetadataPacket.noElevation
                            labelTextEditVh.textLayout.isErrorEnabled = false
                            depthNaNError = false
                        } else {
                            // Any other text that fails to parse shows the not-a-number error. The
                            // stored value is not changed.
                            labelTextEditVh.textLayout.error = mContext.getString(R.string.depth_NaN_error)
                            depthNaNError = true
                        }
                    }

                }
            }.also { labelTextEditVh.textInput.tag = it })
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * raw is the int used as the RecyclerView view type.
     */
    enum class ItemType private constructor(val raw: Int) {
        DEPTH(0)
    }

    /**
     * title is the label text; sensor is null for the device row at position 0.
     */
    class Item(var title: String = "", var type: ItemType, var sensor: Sensor? = null)
}
