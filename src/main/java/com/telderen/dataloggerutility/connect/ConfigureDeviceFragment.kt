/*
 * Android fragment that lets the user edit the connected BLE meter's settings and write them back
 * to it. A ConfigurationManager is built from the binder's connected device and handed to the list
 * adapter. The child screens for interval, cellular, depth and sensor editing receive that same
 * manager, or its new device, so their edits collect in one place. Saving checks the adapter's
 * name-length flags, asks the manager for errors and requests, queues the requests on the binder
 * and sends service actions. A blocking dialog stays up while mSavingData is true, and the failure
 * or completion delegate callbacks take it down.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.packets.PacketType

import unsigned.Ushort

class ConfigureDeviceFragment : BaseFragment(), ItemClicked, SensorClicked, MeterBleServiceDelegate {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: ConfigureDeviceAdapter? = null
    private var mBleBinder: MeterBleService.BleBinder? = null
    /**
     * Created once in setupView and then kept, so returning from a child screen keeps the edits
     * already made in it.
     */
    private var mConfigManager: ConfigurationManager? = null
    /**
     * Set by showDialog and cleared by hideDialog. The delegate callbacks check it, so they ignore
     * any failure or completion that arrives while no save from this screen is running.
     */
    private var mSavingData = false
    private var mAlertDialog: AlertDialog? = null
    override var showCancelButton = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built before any view exists. Its configuration manager is attached later
        // in setupView, once a connected device is known.
        mAdapter = ConfigureDeviceAdapter(this, activity, null)
        setHasOptionsMenu(true)

        // Track event in Crashlytics via Answers
        Answers.getInstance().logCustom(CustomEvent("Configure Device Viewed"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_configure_device, container, false)

        val activity = activity as MainActivity
        activity.setTitle(resources.getString(R.string.configure_title))
        // The binder can still be null here, in which case setupView does nothing. didSetDelegate
        // calls setupView again later.
        mBleBinder = activity.binder

        mRecyclerView = rootView.findViewById(R.id.configure_device_recycler_view)
        mRecyclerView!!.hasFixedSize()
        mRecyclerView!!.layoutManager = LinearLayoutManager(getActivity().applicationContext)
        mRecyclerView!!.adapter = mAdapter
        setupView()

        // Keeps the soft keyboard closed when the screen opens, even though the list contains text
        // fields.
        getActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return rootView
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    fun hideKeyboard() {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of the content root is used, so the keyboard is hidden whichever field
        // has focus.
        val currentFocusedView = activity.findViewById<View>(android.R.id.content)
        inputManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.save_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.save_menu_item) {

            // The adapter raises these flags for names that are too long. Returning false here
            // means nothing is saved or sent.
            if (mAdapter!!.deviceNameError) {
                Answers.getInstance().logCustom(CustomEvent("Configure Device Name Too Long"))
                Toast.makeText(activity, getString(R.string.configure_Device_name_toast), Toast.LENGTH_LONG).show()
                return false
            } else if (mAdapter!!.siteNameError) {
                Answers.getInstance().logCustom(CustomEvent("Configure Device Site Too Long"))
                Toast.makeText(activity, getString(R.string.configure_Site_name_toast), Toast.LENGTH_LONG).show()
                return false
            }

            // saveChanges fills errors and requests, and both lists are read right after it.
            mConfigManager!!.saveChanges()
            if (mConfigManager!!.errors.size > 0) {
                // reduce joins the messages with no separator, so ["a", "b"] becomes "ab". reduce
                // throws on an empty list, but the size check above rules that out.
                val msg = String.format(getString(R.string.configure_save_error_formatted), mConfigManager!!.errors.reduce { a, b -> a + b })
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            } else {
                // An empty request list means there is nothing to write, so the screen just goes
                // back without a dialog.
                if (mConfigManager!!.requests.size > 0) {
                    // The menu callback runs on the UI thread, so showDialog sets mSavingData at
                    // once, before any request is queued and before any callback can check it.
                    showDialog()
                    for (request in mConfigManager!!.requests) {
                        mBleBinder?.addRequest(request)
                    }

                    val activity = activity as MainActivity
                    // The requests are put on the binder before these actions are sent. Packets
                    // are only sent after the value and metadata fetches have been asked for.
                    activity.sendActionToBleService(MeterBleService.ADD_REQUEST)
                    activity.sendActionToBleService(MeterBleService.GET_SENSOR_VALUES)
                    activity.sendActionToBleService(MeterBleService.GET_SENSOR_META)
                    activity.sendActionToBleService(MeterBleService.SEND_PACKETS)
                } else {
                    getActivity().onBackPressed()
                }
            }

            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the first tag is used. An empty call or an unknown tag does nothing.
     */
    override fun onClick(vararg strings: String) {
        if (strings.size > 0) {
            if (strings[0] == ConfigureDeviceAdapter.MEASUREMENT_INTERVAL_CLICKED) {
                val activity = activity as MainActivity
                val timeFragment = MeasurementIntervalFragment()
                // The interval screen works on this fragment's own manager, so its changes are
                // included when Save is pressed here.
                timeFragment.setupFragment(mConfigManager!!)
                activity.pushFragmentToCurrentStack(timeFragment, true)

                // Track event in Crashlytics via Answers
                Answers.getInstance().logCustom(CustomEvent("Measurement Interval Viewed"))
            } else if (strings[0] == ConfigureDeviceAdapter.CELL_NETWORK_CLICKED) {
                val activity = activity as MainActivity
                val cellularFragment = ConfigureCellNetworkFragment()
                // The cellular screen gets only the manager's new device, not the manager itself.
                cellularFragment.setDevice(mConfigManager!!.newDevice)
                activity.pushFragmentToCurrentStack(cellularFragment, true)

                // Track event in Crashlytics via Answers
                Answers.getInstance().logCustom(CustomEvent("Cellular Configuration Viewed"))
            } else if (strings[0] == ConfigureDeviceAdapter.DEPTH_CLICKED) {
                val activity = activity as MainActivity
                val depthFragment = DepthConfigureFragment()
                // The depth screen shares the same manager through a property instead of a setup
                // call.
                depthFragment.configManager = mConfigManager
                activity.pushFragmentToCurrentStack(depthFragment, true)

                // Track event in Crashlytics via Answers
                Answers.getInstance().logCustom(CustomEvent("Sensor Depth Viewed"))
            }
        }
    }

    /**
     * The sensor screen gets the tapped index together with the shared manager, so it edits that
     * slot.
     */
    override fun onSensorIndexClicked(index: Int) {
        val activity = activity as MainActivity
        val sensorFragment = SelectSensorFragment()
        sensorFragment.setupFragment(mConfigManager!!, index)
        activity.pushFragmentToCurrentStack(sensorFragment, true)
    }

    /**
     * This does nothing until both a binder and a connected device exist. It is safe to call
     * repeatedly because the manager is created only once.
     */
    private fun setupView() {
        if (mBleBinder != null) {
            if (mBleBinder!!.connectedDevice() != null && mAdapter != null) {
                if (mConfigManager == null) {
                    val device = mBleBinder!!.connectedDevice()
                    mConfigManager = ConfigurationManager(device!!)
                }
                mAdapter!!.setConfigManager(mConfigManager!!)
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    // MARK - MeterBleServiceDelegate
    override fun didReceivePacket(type: PacketType, receiver: PacketReceiver, requestedType: PacketType?, param1: Ushort?, param2: Ushort?, textResponse: String?) {
    }

    override fun didUpdateState(state: Int) {
    }

    override fun didFailToReceivePacket(type: PacketType) {
        // Delegate callbacks can come from the BLE service off the main thread, so the UI work is
        // posted to it.
        getActivity().runOnUiThread(Runnable {
            if (mSavingData) {
                hideDialog()

                // The dialog is dismissed but the screen stays open, so the user keeps the edits
                // and can try again.
                Toast.makeText(getActivity(), getString(R.string.configure_save_error), Toast.LENGTH_LONG).show()

                // Track event in Crashlytics via Answers
                Answers.getInstance().logCustom(CustomEvent("Configure Device Save Error"))
            }
        })
    }

    /**
     * Going back only after every queued request has finished means the previous screen does not
     * show the device until the whole save is over.
     */
    override fun didFinishReceivingAllPacketRequests() {
        getActivity().runOnUiThread(Runnable {
            if (mSavingData) {
                hideDialog()
                getActivity().onBackPressed()
                // Track event in Crashlytics via Answers
                Answers.getInstance().logCustom(CustomEvent("Configure Device Save Success"))
            }
        })
    }

    override fun didEnableNotifications() {
    }

    override fun didSetDelegate() {
        // This is the retry path when the binder or device was not ready in onCreateView.
        setupView()
    }

    override fun didConnectDevice(device: Device) {
    }

    override fun didReceiveUpdate() {
    }

    override fun didDisconnectDevice(reason: Int) {
    }

    override fun isAutoReloadingData() {
    }

    fun showDialog() {
        getActivity().runOnUiThread({
            mSavingData = true

            val dialogBuilder = AlertDialog.Builder(getActivity())
            // The loading view is the dialog's only content, so it has no buttons.
            dialogBuilder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading_view, null))

            mAlertDialog = dialogBuilder.create()
            // The dialog cannot be closed by tapping outside it or pressing back. Only hideDialog
            // can close it.
            mAlertDialog!!.setCanceledOnTouchOutside(false)
            mAlertDialog!!.setCancelable(false)

            mAlertDialog!!.show()
        })
    }

    fun hideDialog() {
        getActivity().runOnUiThread({
            // Clearing the flag before dismissing makes any later failure or completion callback a
            // no-op.
            mSavingData = false
            mAlertDialog!!.dismiss()
        })
    }
}
