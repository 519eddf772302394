/*
 * Hosts the depth adapter in a list so the user can enter depths for the connected device and its
 * sensors. The adapter is created without a manager in onCreate and gets one only in setupView.
 * setupView needs both a connected device from the activity's BLE binder and a configManager
 * assigned from outside. It runs from onCreateView and again from didSetDelegate. All the other
 * BLE delegate callbacks shown are empty, so received packets and state changes leave this screen
 * unchanged.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.Elevation
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.packets.PacketType

import unsigned.Ushort

class DepthConfigureFragment : BaseFragment(), MeterBleServiceDelegate, ItemClicked {
    /**
     * Must be assigned before setupView sees a connected device, or the !! there throws.
     */
    var configManager: ConfigurationManager? = null
    private var mAdapter: DepthConfigureAdapter? = null
    private var mBleBinder: MeterBleService.BleBinder? = null
    private var mRecyclerView: RecyclerView? = null
    override var showBackButton = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with no manager, so the list shows no rows until setupView passes one in.
        mAdapter = DepthConfigureAdapter(activity!!, null)
        Answers.getInstance().logCustom(CustomEvent("Sensor Depth Viewed"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_depth_configure, container, false)
        val activity = activity as MainActivity
        activity.title = resources.getString(
            R.string.depth_title,
            Elevation.depthPreference.name
        )
        // If the binder is null or has no connected device, setupView does nothing and the list
        // stays empty.
        mBleBinder = activity.getBinder()
        mRecyclerView = view.findViewById(R.id.sensor_depth_recycler_view)
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity.applicationContext)
        mRecyclerView!!.adapter = mAdapter
        setupView()

        //Make the keyboard not show up automatically
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return view
    }

    override fun onPause() {
        super.onPause()
        // Closes any soft keyboard opened from a depth field when the screen pauses.
        hideKeyboard()
    }

    private fun hideKeyboard() {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The content view's window token is what hideSoftInputFromWindow needs to close the
        // keyboard for this window.
        val view = activity!!.findViewById<View>(android.R.id.content)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun isAutoReloadingData() {}

    private fun setupView() {
        // Both the connected device and the adapter must exist before the manager is handed over.
        if (mBleBinder?.connectedDevice() != null && mAdapter != null) {
            mAdapter!!.setConfigManager(configManager!!)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onClick(vararg args: String) {
        //This is a configure page
    }

    /**
     * Repeats setup when the service reports that the delegate is set, so rows can appear even if
     * onCreateView found no device.
     */
    override fun didSetDelegate() {
        setupView()
    }

    override fun didConnectDevice(device: Device) {}

    override fun didDisconnectDevice(status: Int) {
        //do nothing
    }

    override fun didEnableNotifications() {}

    override fun didReceivePacket(
        type: PacketType, receiver: PacketReceiver,
        requestedType: PacketType?, param1: Ushort?, param2: Ushort?, textResponse: String?
    ) {
    }

    override fun didFailToReceivePacket(type: PacketType) {}

    override fun didFinishReceivingAllPacketRequests() {}

    override fun didUpdateState(bluetoothState: Int) {

    }

    override fun didReceiveUpdate() {}

}
