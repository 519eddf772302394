/*
 * Shows the BLE meters found by scanning, lets the user tap one to connect, and opens the device
 * screen once the connection finishes. Commands go to the BLE service as actions through
 * MainActivity.sendActionToBleService, and device data is read through the binder that
 * MainActivity holds. The service reports back through delegate callbacks, which move a four-step
 * progress dialog forward: notifications enabled, metadata, readings, then sensor metadata.
 * Scanning runs only while the fragment is resumed and is stopped by a one-minute timer, and
 * mEstablishingConnection blocks a second tap while a connection attempt is under way.
 */
package com.telderen.dataloggerutility.connect

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.layout.LinearLayoutManagerNoPredictive
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.dataloggerutility.utility.MockUtility
import com.telderen.packets.PacketType

import java.util.Timer
import java.util.TimerTask

import unsigned.Ushort

/**
 * Acts as the service delegate, as the card and scan-button click handler for its own adapter, and
 * as the listener for the connecting dialog.
 */
class ConnectFragment : BaseFragment(), MeterBleServiceDelegate, DeviceCardClicked, StartScanningClicked,
        ConnectingDialog.ConnectingDialogListener {

    companion object {
        private val DEVICES: String = "DEVICES"
    }

    /**
     * Copied from MainActivity in onCreateView and didSetDelegate, and set back to null in
     * onDestroy; until it is set, the scan and state paths that check it do nothing.
     */
    private var mBleBinder: MeterBleService.BleBinder? = null

    /**
     * Created in onCreate and released in onDestroy, so callbacks that come after that find it
     * null.
     */
    internal var mAdapter: ConnectAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    private var connectingDialog: ConnectingDialog? = null
    /**
     * True from a card tap until success, cancel or any Bluetooth state change; onClick ignores
     * taps while it is set.
     */
    private var mEstablishingConnection = false
    /**
     * Set to false on the two paths that dismiss the connecting dialog themselves.
     */
    private var mShouldCancelConnection = true

    private var mSwipeRefresh: SwipeRefreshLayout? = null

    private var mTimeoutTimer: Timer? = null
    /**
     * 1000 ms × 60 = 60,000 ms, so one minute of scanning.
     */
    private val SCAN_TIMEOUT = 1000L * 60L

    /**
     * Fires on the location-permission broadcast and re-runs didUpdateState, so scanning can start
     * once permission is granted.
     */
    private val mPermissionReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (mBleBinder != null) {
                didUpdateState(mBleBinder!!.getBluetoothAdapterState())
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is passed twice, once as the card-click handler and once as the start-scan
        // handler.
        mAdapter = ConnectAdapter(activity as Context, this, this)

        val filter = IntentFilter(MainActivity.LOCATION_PERMISSION)
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or the unregister throws.
        activity!!.registerReceiver(mPermissionReceiver, filter)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainActivity = activity as MainActivity
        mainActivity.title = resources.getString(R.string.connect_title)

        // Can still be null if the service is not bound yet; didSetDelegate fills it in later.
        mBleBinder = mainActivity.binder

        val view = inflater.inflate(R.layout.fragment_connect, container, false)
        mRecyclerView = view.findViewById(R.id.connect_recycler_view)

        mRecyclerView!!.hasFixedSize()

        val resources = activity!!.resources
        // A width of 600 dp or more, such as a 600 dp tablet, gets a two-column grid; a 360 dp
        // phone gets a single list.
        when {
            resources.configuration.screenWidthDp >= 600 -> mLayoutManager = GridLayoutManager(activity!!.applicationContext, 2)
            else -> mLayoutManager = LinearLayoutManagerNoPredictive(activity!!.applicationContext)
        }

        mRecyclerView!!.layoutManager = mLayoutManager
        mRecyclerView!!.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()

        mSwipeRefresh = view.findViewById(R.id.swipe_refresh_layout)
        mSwipeRefresh!!.setOnRefreshListener {
            refreshDevices()
            Answers.getInstance().logCustom(CustomEvent("Pull To Refresh"))
        }

        // Cleared on every view creation so taps work again when the user returns to this screen.
        mEstablishingConnection = false

        return view
    }

    override fun onDestroy() {
        activity!!.unregisterReceiver(mPermissionReceiver)

        mBleBinder = null

        // The adapter is cleaned up before the reference is dropped, because nothing can reach it
        // afterwards.
        mAdapter!!.cleanUp()
        mAdapter = null

        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        val mainActivity = activity as MainActivity
        // Scanning starts on every resume; the timer then stops it after SCAN_TIMEOUT unless it is
        // restarted first.
        mainActivity.sendActionToBleService(MeterBleService.START_SCAN)
        startTimer()
        if (mBleBinder != null) {
            // Can also start the scan and timer again; startTimer does nothing when a timer is
            // already running.
            didUpdateState(mBleBinder!!.getBluetoothAdapterState())
        }
    }

    override fun onPause() {
        super.onPause()

        val mainActivity = activity as MainActivity
        mainActivity.sendActionToBleService(MeterBleService.STOP_SCAN)

        stopTimer()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu so only the help item shows while this fragment is active.
        menu.clear()
        inflater.inflate(R.menu.help_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.help_item) {
            return super.onOptionsItemSelected(item)
        }

        val mainActivity = activity as MainActivity
        mainActivity.pushFragmentToCurrentStack(HelpFragment(), true)

        return true
    }

    /**
     * Keeps at most one timer, so calling it again does not push the deadline back. The task runs
     * on the timer's own thread: it stops the scan, clears the timer, and posts didTimeOut to the
     * view, or skips that if the view is gone.
     */
    fun startTimer() {
        if (mTimeoutTimer == null) {
            mTimeoutTimer = Timer()

            mTimeoutTimer?.schedule(object: TimerTask() {
                override fun run() {
                    val activity = activity as MainActivity
                    activity.sendActionToBleService(MeterBleService.STOP_SCAN)
                    stopTimer()

                    view?.post {
                        mAdapter?.didTimeOut()
                    }
                }
            }, SCAN_TIMEOUT)
        }
    }

    /**
     * Does nothing when no timer exists, so it can be called after the timer has already fired.
     */
    fun stopTimer() {
        mTimeoutTimer?.cancel()
        mTimeoutTimer = null
    }

    /**
     * Marks step one done, then asks for device data; SEND_PACKETS follows, as it does after each
     * batch of requests here.
     */
    override fun didEnableNotifications() {
        updateConnectingView(listOf(true, false, false, false))

        val mainActivity = activity as MainActivity
        mainActivity.sendActionToBleService(MeterBleService.READ_DATA_FROM_DEVICE)
        mainActivity.sendActionToBleService(MeterBleService.SEND_PACKETS)
    }

    /**
     * Every disconnect closes the connecting dialog; only a nonzero status also shows an error
     * alert on the UI thread and logs an error.
     */
    override fun didDisconnectDevice(status: Int) {
        if (connectingDialog != null) {
            connectingDialog!!.dismiss()
        }

        if (status != 0) {
            activity!!.runOnUiThread {
                val builder = AlertDialog.Builder(activity as Context)
                builder.setTitle(this.resources.getString(R.string.connect_Could_not_connect))
                builder.setMessage(this.resources.getString(R.string.connect_trouble_connecting))

                builder.setPositiveButton(this.resources.getString(android.R.string.ok)) {
                    dialog, _ -> dialog.dismiss() }

                builder.setOnDismissListener {
                    dialog -> dialog.dismiss()
                }

                builder.create().show()
            }

            Logger.error("Device disconnected from the app...")
            Answers.getInstance().logCustom(CustomEvent("Connection Error")
                    .putCustomAttribute("Error message", "Device disconnected from app"))
        }
    }


    // MARK: BLE Service Delegate

    override fun didUpdateState(bluetoothState: Int) {
        // Any adapter state change ends the pending-connection flag, so a new tap is accepted.
        mEstablishingConnection = false

        if (mAdapter != null) {
            mAdapter!!.setBluetoothState(bluetoothState)
        }

        // Scanning restarts on its own only when Bluetooth is on, the binder exists, no device is
        // connected and location permission was granted.
        if (bluetoothState == BluetoothAdapter.STATE_ON && mBleBinder != null && mBleBinder!!.connectedDevice() == null && MainActivity.locationPermissionGranted) {
            val mainActivity = activity as MainActivity
            mainActivity.sendActionToBleService(MeterBleService.START_SCAN)
            startTimer()
        }
    }

    override fun didReceiveUpdate() {
        // Can arrive before the view exists or after onDestroy, so it returns early when any
        // needed reference is null.
        if (mAdapter == null || mBleBinder == null || mSwipeRefresh == null) {
            return
        }

        // Replaces the adapter's list with the binder's devices and ends any pull-to-refresh
        // spinner.
        mAdapter!!.updateDevices(mBleBinder!!.devices())
        mSwipeRefresh!!.isRefreshing = false
    }

    override fun didFailToReceivePacket(type: PacketType) {
        Logger.error("User attempted to connect to device, but we failed to receive a response for $type.")

        Answers.getInstance().logCustom(CustomEvent("Connection Error")
                .putCustomAttribute("Error message", "Did not receive packet $type"))

        // cancelOnDismiss is cleared before the dismiss, then cancelConnection runs explicitly, so
        // the cancel happens here and not through the dialog.
        if (connectingDialog != null) {
            mShouldCancelConnection = false
            this.connectingDialog!!.cancelOnDismiss = false
            this.connectingDialog!!.dismiss()
        }
        cancelConnection()
    }

    /**
     * Success path: closes the dialog the same way as the failure path, then pushes
     * DeviceViewFragment.
     */
    override fun didFinishReceivingAllPacketRequests() {
        if (connectingDialog != null) {
            mShouldCancelConnection = false
            this.connectingDialog!!.cancelOnDismiss = false
            this.connectingDialog!!.dismiss()
        }
        mEstablishingConnection = false

        val mainActivity = activity as MainActivity
        mainActivity.pushFragmentToCurrentStack(DeviceViewFragment(), true)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        val runCellTestOnConnect = sharedPref.getBoolean("runCellTestOnConnect", false)
        // The cell test runs only when the preference is on and the connected device reports
        // cellularEnabled; the double-bang calls assume a device is still connected.
        if (runCellTestOnConnect && mainActivity.binder!!.connectedDevice()!!.cellularEnabled) {
            //Only run a test if a compatible device
            val cellTestMgr = mainActivity.binder!!.connectedDevice()!!.cellTestManager
            cellTestMgr?.startTest()
        }

        Answers.getInstance().logCustom(CustomEvent("Successful Connection"))
    }

    override fun didReceivePacket(type: PacketType, receiver: PacketReceiver, requestedType: PacketType?, param1: Ushort?, param2: Ushort?, textResponse:String?) {
        // Only packets routed to BluetoothManager move the dialog forward; everything else is
        // ignored.
        if (receiver != PacketReceiver.BluetoothManager || mBleBinder == null) {
            return
        }

        // Metadata completes step two, and if the clockSync preference is on, the time zone is
        // requested next.
        if (type == PacketType.metadata) {
            updateConnectingView(listOf(true, true, false, false))

            val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
            val clockSyncOnConnect = sharedPref.getBoolean("clockSync", false)
            if (clockSyncOnConnect) {
                //Get timezone
                val mainActivity = activity as MainActivity
                mainActivity.sendActionToBleService(MeterBleService.GET_TIME_ZONE)
            }

        } else if (type == PacketType.readings) {
            // Readings complete step three and trigger the sensor-metadata request.
            updateConnectingView(listOf(true, true, true, false))

            val mainActivity = activity as MainActivity
            mainActivity.sendActionToBleService(MeterBleService.GET_SENSOR_META)
            mainActivity.sendActionToBleService(MeterBleService.SEND_PACKETS)

        } else if (type == PacketType.sensorMeta && mBleBinder!!.requests().size == 1) {
            updateConnectingView(listOf(true, true, true, true))
        }
    }

    override fun didSetDelegate() {
        if (activity != null) {
            mBleBinder = (activity as MainActivity).binder
            if (mBleBinder != null) {
                didUpdateState(mBleBinder!!.getBluetoothAdapterState())
            }
        }
    }

    override fun didConnectDevice(device: Device) {
    }

    override fun isAutoReloadingData() {} //Nothing to do


    // MARK: DeviceCardClicked

    override fun onClick(device: Device) {
        if ("regular" == "screengrab") {
            mBleBinder!!.connectToDevice(device)
            MockUtility.setDataOn(device, activity!!)
            this.didFinishReceivingAllPacketRequests()
            return
        }

        // Devices past threshold are ignored. The scan stops and the dialog is shown first, then
        // the binder is given the device before the CONNECT action is sent.
        if (!device.isPastThreshold && !mEstablishingConnection) {
            val mainActivity = activity as MainActivity
            mainActivity.sendActionToBleService(MeterBleService.STOP_SCAN)

            connectingDialog = ConnectingDialog()
            val args = Bundle()
            val title = resources.getString(R.string.connect_Connecting_to_formatted)
            // The device name fills the formatted resource string that becomes the dialog title.
            val name = String.format(title, device.name)
            args.putString("title", name)
            connectingDialog!!.arguments = args
            connectingDialog!!.listener = this
            connectingDialog!!.show(mainActivity.supportFragmentManager, "CONNECTING_DIALOG")

            mBleBinder!!.connectToDevice(device)
            mainActivity.sendActionToBleService(MeterBleService.CONNECT)
            mEstablishingConnection = true

            Answers.getInstance().logCustom(CustomEvent("Connect To Device Started"))
        }

    }

    /**
     * Takes one flag per step, four in all, such as true, true, false, false once metadata has
     * arrived.
     */
    fun updateConnectingView(doneList: List<Boolean>) {
        // Dialog updates run on the UI thread
        activity!!.runOnUiThread { ->
            if (connectingDialog != null) {
                connectingDialog!!.update(doneList)
            }
        }
    }


    // MARK: ConnectingDialogListener

    override fun cancelPressed() {
        this.cancelConnection()

        Answers.getInstance().logCustom(CustomEvent("Connect Cancel Pressed"))
    }

    /**
     * Clears the flag, cancels through the binder if one exists, and rescans so the list is
     * current again.
     */
    fun cancelConnection() {
        mEstablishingConnection = false
        mBleBinder?.cancelConnection()
        refreshDevices()
    }

    /**
     * Stopping before starting restarts the scan after stale devices are cleared; without a
     * binder, only the adapter is redrawn.
     */
    fun refreshDevices() {
        if (mBleBinder != null) {
            val mainActivity = activity as MainActivity
            mainActivity.sendActionToBleService(MeterBleService.STOP_SCAN)
            mBleBinder?.clearMissingDevices()
            mainActivity.sendActionToBleService(MeterBleService.START_SCAN)
            startTimer()
        }
        mAdapter?.notifyDataSetChanged()
    }


    // MARK: StartScanningClicked

    override fun onStartScanClicked() {
        // The scan button shares the pull-to-refresh path.
        this.refreshDevices()
    }
}
