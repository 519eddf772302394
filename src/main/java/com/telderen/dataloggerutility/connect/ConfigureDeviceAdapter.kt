/*
 * Turns the new-device settings held by a ConfigurationManager into a flat, sectioned list of rows
 * in a RecyclerView. createItems builds the Item list, getItemViewType maps each Item's type to
 * its raw int, onCreateViewHolder picks a holder class from that int, and onBindViewHolder fills
 * the holder and wires its taps. Most taps go to the click delegate as one of the companion string
 * constants, and sensor taps go out as the sensor's index. The two text rows check their input and
 * write accepted names straight back into newDevice, setting deviceNameError or siteNameError.
 * Items stay empty until a non-null manager is present and createItems runs, which
 * setConfigManager does along with a refresh.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.EditTextViewHolder
import com.telderen.dataloggerutility.common.ImageSubtitleViewHolder
import com.telderen.dataloggerutility.common.SectionHeaderViewHolder
import com.telderen.dataloggerutility.common.SensorDepthViewHolder
import com.telderen.dataloggerutility.common.SubtitleViewHolder
import com.telderen.dataloggerutility.common.TitleViewHolder
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.sensors.Sensor

/**
 * clickDelegate is cast to SensorClicked during construction, so passing null or an object that
 * does not implement SensorClicked throws at that point.
 */
class ConfigureDeviceAdapter(clickDelegate: ItemClicked?, context: Context, configurationManager: ConfigurationManager?)
	: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * These strings are passed to ItemClicked.onClick so that a single delegate method can tell
	 * which row was tapped.
	 */
	companion object {
		val CELL_NETWORK_CLICKED: String = "com.telderen.dataloggerutility.CELL_NETWORK_CLICKED"
		val MEASUREMENT_INTERVAL_CLICKED: String = "com.telderen.dataloggerutility.MEASUREMENT_INTERVAL_CLICKED"
		val DEPTH_CLICKED: String = "com.telderen.dataloggerutility.DEPTH_CLICKED"
	}

	private var mConfigManager: ConfigurationManager? = configurationManager
	private val mContext: Context = context
	private val mClickDelegate: ItemClicked? = clickDelegate
	// The click delegate is expected to also handle sensor clicks
	private val mSensorClickDelegate: SensorClicked = clickDelegate as SensorClicked
	/**
	 * The limits count bytes of the trimmed text as String.toByteArray encodes it (UTF-8), not
	 * characters. For example, ten two-byte characters come to 20 bytes and exceed the 18 allowed
	 * here.
	 */
	private val MAX_DEVICE_NAME_LENGTH: Int = 18
	private val MAX_SITE_NAME_LENGTH: Int = 22
	/**
	 * Rows are kept in display order; the adapter position is the index into this list.
	 */
	var items: ArrayList<Item> = ArrayList()

	/**
	 * Each flag reflects only the latest edit of its field: true while the text is over the limit,
	 * false once it fits again.
	 */
	var deviceNameError: Boolean = false
	var siteNameError: Boolean = false

	/**
	 * raw serves as the RecyclerView view type, so the values must remain distinct.
	 */
	enum class ItemType(val raw:Int) {
		HEADER(0),
		TEXT_INPUT(1),
		CELL_NETWORK(2),
		SENSOR(3),
		MEASUREMENT_INTERVAL(4),
		DEPTH(5);
	}

	enum class TextInputType(val raw:Int) {
		DEVICE_NAME(0),
		SITE_NAME(1);
	}

	/**
	 * sensor and sensorIndex are used only by SENSOR rows, and textInputType only by TEXT_INPUT
	 * rows.
	 */
	class Item(title:String = "", type: ItemType, textInput:TextInputType? = null, sensor:Sensor?=null, sensorIndex:Int=0) {
		var title: String = title
		var type: ItemType = type
		var textInputType: TextInputType? = textInput
		var sensor:Sensor? = sensor
		var sensorIndex:Int = sensorIndex
	}

	/**
	 * Replacing the manager rebuilds every row and refreshes the whole list, because the cellular
	 * section and the sensor count can change.
	 */
	fun setConfigManager(transferConfigManager : ConfigurationManager) {
		mConfigManager = transferConfigManager
		createItems()
		this.notifyDataSetChanged()
	}

	/**
	 * When the manager is null this returns without clearing, so any earlier rows stay. With
	 * cellular enabled and two sensors it builds 3 + 2 + 3 + 2 = 10 rows; without cellular it
	 * builds 8.
	 */
	fun createItems() {
		if (mConfigManager == null) {
			return
		}

		items.clear()

		items.add(Item(mContext.resources.getString(R.string.configure_Device_info_header), ItemType.HEADER))
		items.add(Item(mContext.resources.getString(R.string.configure_Device_name), ItemType.TEXT_INPUT, TextInputType.DEVICE_NAME))
		items.add(Item(mContext.resources.getString(R.string.configure_Site_name), ItemType.TEXT_INPUT, TextInputType.SITE_NAME))
		if (mConfigManager!!.newDevice.cellularEnabled) {
			items.add(Item(mContext.resources.getString(R.string.configure_cell_network_header), ItemType.HEADER))
			items.add(Item(mContext.resources.getString(R.string.configure_cell_network), ItemType.CELL_NETWORK))
		}
		items.add(Item(mContext.resources.getString(R.string.configure_Sensor_header), ItemType.HEADER))
		items.add(Item(mContext.resources.getString(R.string.measurement_title), ItemType.MEASUREMENT_INTERVAL))
		items.add(Item(mContext.resources.getString(R.string.configure_Depth_header), ItemType.DEPTH))
		for ((index, sensor) in mConfigManager!!.newDevice.sensors.withIndex()) {
			// Port labels start at 1 while sensorIndex starts at 0, so the first sensor shows port
			// 1 but reports index 0 when tapped.
			items.add(Item(String.format(mContext.getString(R.string.configure_port_formatted), index + 1), ItemType.SENSOR, sensor = sensor, sensorIndex = index))
		}
	}

	override fun getItemViewType(position: Int): Int {
		return items.get(position).type.raw
	}

	/**
	 * viewType is the raw value returned by getItemViewType. An unrecognised value falls back to
	 * the sensor row layout.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		when (viewType) {
			ItemType.MEASUREMENT_INTERVAL.raw -> {
				return SubtitleViewHolder(LayoutInflater.from(parent.context)
						.inflate(SubtitleViewHolder.LAYOUT_ID, parent, false) as LinearLayout)
			}
			ItemType.CELL_NETWORK.raw -> {
				return TitleViewHolder(LayoutInflater.from(parent.context)
						.inflate(TitleViewHolder.LAYOUT_ID, parent, false) as LinearLayout)
			}
			ItemType.SENSOR.raw -> {
				return ImageSubtitleViewHolder(LayoutInflater.from(parent.context)
						.inflate(ImageSubtitleViewHolder.LAYOUT_ID, parent, false) as LinearLayout)
			}
			ItemType.HEADER.raw -> {
				return SectionHeaderViewHolder(LayoutInflater.from(parent.context)
						.inflate(SectionHeaderViewHolder.LAYOUT_ID, parent, false) as LinearLayout)
			}
			ItemType.DEPTH.raw -> {
				return SensorDepthViewHolder(LayoutInflater.from(parent.context)
						.inflate(R.layout.depth_configure_card, parent, false) as LinearLayout)
			}
			ItemType.TEXT_INPUT.raw -> {
				return EditTextViewHolder(LayoutInflater.from(parent.context)
						.inflate(EditTextViewHolder.LAYOUT_ID , parent, false) as TextInputLayout)
			}
			else -> {
				return ImageSubtitleViewHolder(LayoutInflater.from(parent.context)
						.inflate(ImageSubtitleViewHolder.LAYOUT_ID, parent, false) as LinearLayout)
			}
		}
	}

	/**
	 * The holder's itemViewType was chosen from this position's item type, so each cast below
	 * matches the holder created for that type.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		val item = items.get(position)

		val itemType = holder.itemViewType

		when (itemType) {
			ItemType.MEASUREMENT_INTERVAL.raw -> {
				(holder as SubtitleViewHolder)

				val title = holder.title
				// The interval is shown as its plain toString value.
				title.text = (mConfigManager!!.newDevice.measurementInterval.toString())

				val subtitle = holder.subtitle
				subtitle.text = mContext.getString(R.string.measurement_title)


				holder.view.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View) {
						mClickDelegate?.onClick(MEASUREMENT_INTERVAL_CLICKED)
					}
				})
			} ItemType.CELL_NETWORK.raw -> {
				(holder as TitleViewHolder)
				val title = holder.title
				title.text = (mContext.getString(R.string.configure_cell_network))
				holder.view.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View) {
						mClickDelegate?.onClick(CELL_NETWORK_CLICKED)
					}
				})
			} ItemType.SENSOR.raw -> {
				(holder as ImageSubtitleViewHolder)
				// createItems always gives SENSOR rows a sensor, so the non-null assertion holds
				// for rows built there.
				val sensor = item.sensor!!
				val image = holder.image
				val drawableId = sensor.imageId(mContext)
				image.setImageDrawable(ContextCompat.getDrawable(mContext, drawableId))

				val title = holder.title
				title.text = (sensor.name)
				val subtitle = holder.subtitle
				subtitle.text = (item.title)

				holder.view.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View) {
						// The index captured at bind time is sent, not the holder's current
						// position.
						mSensorClickDelegate?.onSensorIndexClicked(item.sensorIndex)
					}
				})
			} ItemType.HEADER.raw -> {
				(holder as SectionHeaderViewHolder)
				holder.title.text = (item.title)
			} ItemType.DEPTH.raw -> {
				(holder as SensorDepthViewHolder)
				// A depth row only needs a click handler; its card supplies its own content.
				holder.view.setOnClickListener(object : View.OnClickListener {
					override fun onClick(view: View) {
						mClickDelegate?.onClick(DEPTH_CLICKED)
					}
				})
			} ItemType.TEXT_INPUT.raw -> {
				(holder as EditTextViewHolder)
				// A rebound row first drops the watcher of its earlier field.
				(holder.textInput.tag as? TextWatcher)?.let { holder.textInput.removeTextChangedListener(it) }
				// Each watcher is stored in the EditText tag at the end of its branch so that the
				// next bind can remove it. Without that, a recycled row would collect watchers
				// that write into both name fields.
				if (item.textInputType != null) {
					when (item.textInputType) {
						TextInputType.DEVICE_NAME -> {
							holder.view.hint = mContext.getString(R.string.configure_Device_name)
							holder.textInput.hint = mContext.getString(R.string.configure_Device_name)
							// setText runs before the new watcher is added, so loading the stored
							// name does not trigger validation or a write-back.
							holder.textInput.setText(mConfigManager!!.newDevice.name)
							holder.textInput.addTextChangedListener(object:TextWatcher {
								override fun afterTextChanged(editable: Editable) {
									// The trim removes characters at or below a space, covering
									// spaces and control characters, but only the trimmed text is
									// measured.
									val editText:String = holder.textInput.text.toString().trim { it <= ' ' }
									// While the text is too long, newDevice.name is left unchanged
									// and keeps its last accepted value.
									if (editText.toByteArray().size > MAX_DEVICE_NAME_LENGTH) {
										holder.view.error = mContext.getString(R.string.configure_Device_name_error, MAX_DEVICE_NAME_LENGTH)
										deviceNameError = true
									} else {
										// The stored value is the untrimmed text, so leading and
										// trailing spaces are kept even though they were not
										// counted.
										mConfigManager!!.newDevice.name = holder.textInput.text.toString()
										holder.view.isErrorEnabled = false
										deviceNameError = false
									}
								}

								override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

								}

								override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

								}
							}.also { holder.textInput.tag = it })
						}
						TextInputType.SITE_NAME -> {
							holder.view.hint = mContext.getString(R.string.configure_Site_name)
							holder.textInput.hint =mContext.getString(R.string.configure_Site_name)
							holder.textInput.setText(mConfigManager!!.newDevice.siteName)
							holder.textInput.addTextChangedListener(object:TextWatcher {
								override fun afterTextChanged(editable: Editable) {
									val editText:String = holder.textInput.text.toString().trim { it <= ' ' }
									// The site name follows the same rules as the device name,
									// with a 22-byte limit, writing to newDevice.siteName.
									if (editText.toByteArray().size > MAX_SITE_NAME_LENGTH) {
										holder.view.setError(mContext.getString(R.string.configure_Site_name_error, MAX_SITE_NAME_LENGTH))
										siteNameError = true
									} else {
										mConfigManager!!.newDevice.siteName = holder.textInput.text.toString()
										holder.view.setErrorEnabled(false)
										siteNameError = false
									}
								}
								override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

								}

								override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

								}
							}.also { holder.textInput.tag = it })
						}
						else -> {}
					}
				}
			}
		}
	}


	/**
	 * Before createItems has run with a manager, this is 0 and nothing is bound.
	 */
	override fun getItemCount(): Int {
		return items.size
	}
}
