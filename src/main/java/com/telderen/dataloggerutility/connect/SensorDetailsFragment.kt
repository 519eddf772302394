/*
 * Shows one sensor's details in a list and lets the user refresh its readings through the meter's
 * BLE service. A refresh starts either from the refresh card or from auto reload. It sets
 * isReloadingData and spins the refresh image until didFinishReceivingAllPacketRequests clears the
 * flag, stops the spin, takes the device's sensor at the remembered index and reloads the adapter.
 * onStart starts or stops auto reload from the "runAutoRefresh" preference, and onStop stops it
 * unless shouldNavigateBack ran first. Clicking the firmware row opens a firmware update fragment
 * for this sensor's number and port.
 */
package com.telderen.dataloggerutility.connect

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.packets.PacketType
import com.telderen.sensors.Sensor

import unsigned.Ushort

class SensorDetailsFragment : BaseFragment(), MeterBleServiceDelegate, ItemClicked {

    var sensor: Sensor? = null
    var recyclerView: RecyclerView? = null
    var adapter: SensorDetailsAdapter? = null
    var refreshImage: ImageView? = null
    var imageWidth = 0
    var imageHeight = 0
    /**
     * Only shouldNavigateBack clears this, and nothing here sets it back to true, so leaving by
     * back skips the STOP_AUTO_RELOAD in onStop.
     */
    var shouldCancel = true
    /**
     * True from a refresh request or auto reload until all packet requests finish; it blocks a
     * second refresh and restarts the spin in onStart.
     */
    var isReloadingData = false
    /**
     * Set in onCreateView; -1 when there is no connected device or the sensor is not in its list,
     * so getOrNull returns null and the shown sensor is kept.
     */
    private var sensorIndex = -1

    override var showBackButton = true

    override fun onStart() {
        super.onStart()
        val mainActivity = activity as MainActivity
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("runAutoRefresh", false)) {
            mainActivity.sendActionToBleService(MeterBleService.START_AUTO_RELOAD)
        } else {
            mainActivity.sendActionToBleService(MeterBleService.STOP_AUTO_RELOAD)
        }

        // The animation does not survive the stop, so it restarts after layout, once the image has
        // the width and height its rotation pivot is computed from.
        if (isReloadingData) {
            refreshImage!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on the first call so the animation starts once and not on every
                    // later layout pass.
                    refreshImage!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    animateImage()
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()
        if (shouldCancel) {
            (activity as MainActivity).sendActionToBleService(MeterBleService.STOP_AUTO_RELOAD)
        }

        // Copies the instance flag into the companion's isReloading, which all instances share.
        setIsReloading(isReloadingData)
    }

    override fun shouldNavigateBack(): Boolean {
        shouldCancel = false
        return super.shouldNavigateBack()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_sensor_details, container, false)

        (activity as MainActivity).setTitle(resources.getString(R.string.sensor_details_title))

        refreshImage = view.findViewById(R.id.refresh_image)

        adapter = SensorDetailsAdapter(this, activity, sensor)
        adapter?.reloadData()
        // Remembered so the finished-refresh callback can pick the replacement sensor object by
        // position.
        sensorIndex = (activity as MainActivity).binder?.connectedDevice()?.sensors?.indexOf(sensor) ?: -1

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.setAdapter(adapter)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(activity.applicationContext)

        val refresh = view.findViewById<FrameLayout>(R.id.refresh_cardview)
        refresh.setOnClickListener {
            val activity = activity as MainActivity
            // Skips the next auto reload, since this press requests readings right away.
            activity.sendActionToBleService(MeterBleService.CANCEL_NEXT_AUTO_RELOAD)
            updateSensorReadings()
            Answers.getInstance().logCustom(CustomEvent("Sensor Details Scan Pressed"))
        }

        val event = CustomEvent("Sensor Details Viewed")
        if (sensor != null) {
            event.putCustomAttribute("Name", sensor!!.name)
        }
        Answers.getInstance().logCustom(event)

        return view
    }

    fun updateSensorReadings() {
        // While a request is in flight, further presses do nothing until
        // didFinishReceivingAllPacketRequests clears the flag.
        if (!isReloadingData) {
            isReloadingData = true

            if (activity != null) {
                val activity = activity as MainActivity
                // Values are requested, then metadata, and SEND_PACKETS is sent last, after both.
                activity.sendActionToBleService(MeterBleService.GET_SENSOR_VALUES)
                activity.sendActionToBleService(MeterBleService.GET_SENSOR_META)
                activity.sendActionToBleService(MeterBleService.SEND_PACKETS)
                animateImage()
            }
        }
    }

    fun animateImage() {
        // Posted to the UI thread because view animations must be started there.
        activity.runOnUiThread {
            if (refreshImage != null) {
                // The pivot is the image centre, so a 48x48 view turns about (24, 24); one full
                // turn takes 1500 ms and repeats until stopAnimating clears it.
                val rotate = RotateAnimation(0f, 360f,
                        refreshImage!!.width / 2f, refreshImage!!.height / 2f)
                rotate.interpolator = LinearInterpolator()
                rotate.repeatCount = RotateAnimation.INFINITE
                rotate.duration = 1500
                refreshImage!!.startAnimation(rotate)
            }
        }
    }

    fun stopAnimating() {
        activity.runOnUiThread {
            if (refreshImage != null) {
                refreshImage!!.clearAnimation()
            }
        }
    }

    companion object {
        /**
         * Written in onStop from isReloadingData.
         */
        var isReloading = false
        fun setIsReloading(isReload: Boolean) {
            isReloading = isReload
        }
    }

    //region ItemClicked
    override fun onClick(vararg args: String) {

        // Only the first argument is read; a call with no arguments does nothing.
        if (args.size > 0) {
            val clickType = args[0]

            // Other click types, or a null sensor, are ignored.
            if (clickType == SensorDetailsAdapter.FIRMWARE_CLICKED && sensor != null) {
                val activity = activity as MainActivity
                val updateFragment = StartFirmwareUpdateFragment()
                updateFragment.sensorNumberToUpdate = sensor!!.number
                updateFragment.sensorPortNumber = sensor!!.portNumber
                activity.pushFragmentToCurrentStack(updateFragment, true)
                Answers.getInstance().logCustom(CustomEvent("Sensor Firmware Update Pressed")
                        .putCustomAttribute("Name", sensor!!.name)
                        .putCustomAttribute("Number", sensor!!.number))
            }
        }
    }
    //endregion

    //region MeterBleServiceDelegate
    override fun didSetDelegate() {
        // Unused
    }

    override fun didFinishReceivingAllPacketRequests() {
        // Cleared before the view updates so the next press can start a new request.
        isReloadingData = false
        stopAnimating()
        // New readings replace the device's sensor objects, so the one at this index is shown.
        (activity as? MainActivity)?.binder?.connectedDevice()?.sensors?.getOrNull(sensorIndex)?.let { sensor = it; adapter?.setSensor(it) }
        adapter?.reloadData()
    }

    override fun isAutoReloadingData() {
        // Marks auto reload as a running refresh, so manual presses are ignored until it finishes.
        isReloadingData = true
        animateImage()
    }

    override fun didConnectDevice(device: Device) {
        //UNUSED
    }

    override fun didDisconnectDevice(status: Int) {
        //UNUSED
    }

    override fun didEnableNotifications() {
        //UNUSED
    }

    override fun didFailToReceivePacket(type: PacketType) {
        // The same short message is shown whatever packet type failed.
        Toast.makeText(activity, R.string.sensor_Failed_to_get_sensor_values, Toast.LENGTH_SHORT).show()
    }

    override fun didReceivePacket(type: PacketType, receiver: PacketReceiver, requestedType: PacketType?, param1: Ushort?, param2: Ushort?, textResponse: String?) {
        //UNUSED
    }

    override fun didReceiveUpdate() {
        //UNUSED
    }

    override fun didUpdateState(bluetoothState: Int) {
        //UNUSED
    }
    //endregion
}
