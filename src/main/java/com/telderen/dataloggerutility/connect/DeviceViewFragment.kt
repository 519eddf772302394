package com.telderen.dataloggerutility.connect

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.PacketType
import com.telderen.sensors.Sensor
import unsigned.Ushort

/**
 * Fragment that contains all the device information
 * <p>
 *     Handles the display of information that is sent by the device. The [mDevice]
 *     represents the model of information that is always the most up to date, while the [mAdapter]
 *     represents the list of elements that will be displayed on the screen.
 *     This fragment also handles all the subsequent events from the user actions
 *     on the RecyclerView.
 * </p>
 *
 * @see Device
 * @see Sensor
 */

class DeviceViewFragment : BaseFragment(), MeterBleServiceDelegate, ItemClicked {

    override var showBackButton = false

    // UI
    private var mRecyclerView : RecyclerView? = null
    private var mLayoutManager : RecyclerView.LayoutManager? = null
    private var mAdapter : DeviceViewAdapter? = null

    // Bluetooth Service
    private var mBleBinder : MeterBleService.BleBinder? = null

    // Models
    private var mDevice : Device? = null

    // Booleans
    private var isReloadingData = false
    private var mShouldDismiss = false
    private var shouldCancelAutoReload = true

    // Static Contants
    companion object {
        private val ARG_DEVICE = "device"

        /**
         * Creates a new instance of the [DeviceViewFragment] with an empty arguments bundle.
         *
         * @param device
         * The [Device] model; it is not stored in the new fragment.
         *
         * @return device view fragment
         */

        fun newInstance(device: Device): DeviceViewFragment {
            return  DeviceViewFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onStart() {
        super.onStart()
        shouldCancelAutoReload = true

        // The host activity must be MainActivity, otherwise this cast throws.
        val activity = activity as MainActivity

        // With the preference missing it defaults to false, so the service is told to stop auto
        // reload.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("runAutoRefresh", false)) {
            activity.sendActionToBleService(MeterBleService.START_AUTO_RELOAD)
        } else {
            activity.sendActionToBleService(MeterBleService.STOP_AUTO_RELOAD)
        }

        // Taken from the sensor details screen so that a reload still running there keeps the
        // spinner turning when this screen starts again.
        isReloadingData = SensorDetailsFragment.isReloading
        if (isReloadingData) {
            // The listener removes itself on the first layout pass so the spinner starts only
            // once. It waits for layout because the rotation pivot is taken from the image's width
            // and height, which are zero before layout.
            mRecyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mRecyclerView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Checked again because the reload may have finished between registering the
                    // listener and the first layout, and a finished reload must not restart the
                    // spinner.
                    if (isReloadingData) {
                        animateScanImage()
                    }
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()

        if (shouldCancelAutoReload) {  // If we are going to a sensor detail view, we don't want to interfere with the auto reloading data
            val activity = activity as MainActivity
            activity.sendActionToBleService(MeterBleService.STOP_AUTO_RELOAD)
        }

    }

    /**
     * Overridden method that is called when the fragment are is created.
     * <p>
     *     In this method, all the setup related to the RecyclerView and
     *     [DeviceViewAdapter] is done.
     * </p>
     *
     * @param inflater
     * LayoutInflater responsible for inflating our layout
     *
     * @param container
     * The ViewGroup holding our items
     *
     * @param savedInstanceState
     * The previous state of the Fragment
     *
     *
     */

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val activity = activity as MainActivity
        mAdapter = DeviceViewAdapter(this, activity, mDevice)
        activity.title = resources.getString(R.string.device_title)
        mBleBinder = activity.getBinder()
        mBleBinder!!.isConnected()

        // Reset each time the view is built, so leaving this screen asks for confirmation again.
        mShouldDismiss = false

        /* Setup the recycler view here */
        val view = inflater.inflate(R.layout.fragment_device_view, container, false)  // get the recyclerView element
        mRecyclerView = view.findViewById(R.id.device_info_recycler_view)

        mRecyclerView!!.setHasFixedSize(true)
        // Screens at least 600dp wide get two staggered columns. Narrower screens get a single
        // vertical list.
        if (activity.resources.configuration.screenWidthDp >= 600) {  // if width of screen is at least 600, we adjust the number of columns
            mLayoutManager = StaggeredGridLayoutManager(2,
                                                        StaggeredGridLayoutManager.VERTICAL)
        } else {
            mLayoutManager = LinearLayoutManager(activity.applicationContext)
        }

        mRecyclerView!!.layoutManager = mLayoutManager
        mRecyclerView!!.adapter = mAdapter
        setupView()

        return view
    }

    /* Start refreshing the device */
    fun startRefreshing() {
        // Guards against stacking a second infinite animation on the scan image while one is
        // running.
        if (isReloadingData) {
            return
        }
        isReloadingData = true
        animateScanImage()
    }

    /* Stop refreshing the device */
    fun stopRefreshing(view: View, success: Boolean) {
        // Cleared before the UI work is posted, so a check that runs meanwhile already sees the
        // refresh as stopped.
        isReloadingData = false
        activity?.runOnUiThread( {
            val scanImage = view?.findViewById<ImageView>(R.id.scanImageView)

            if (scanImage != null) {
                scanImage.animation = null
            }
        })

    }

    fun animateScanImage() {
        activity?.runOnUiThread({
            val scanImage = this@DeviceViewFragment.view!!.findViewById<ImageView>(R.id.scanImageView)

            if (scanImage != null) {
                // The pivot is the image centre, for example 24, 24 for a 48 by 48 pixel image, so
                // it spins in place.
                val rotate = RotateAnimation(0f, 360f,
                        scanImage.width / 2f, scanImage.height / 2f)
                rotate.interpolator = LinearInterpolator()
                rotate.repeatCount = RotateAnimation.INFINITE
                // One full 360 degree turn every 1500 ms, repeated until the animation is cleared.
                rotate.duration = 1500
                scanImage.startAnimation(rotate)
            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        // Cleared first so items left by another fragment's menu are not shown alongside this one.
        menu.clear()
        inflater!!.inflate(R.menu.device_info_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
           R.id.disconnect_item -> {
               disconnectAndGoBack()
               return true
           }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun setupView() {
        // Does nothing until the binder reports a connected device and the adapter exists.
        // didSetDelegate calls it again once the service is ready.
        if (mBleBinder != null && mBleBinder!!.connectedDevice() != null && mAdapter != null) {
            mDevice = mBleBinder!!.connectedDevice()
            if (activity != null) {
                // Firmware update availability is set on the device before it is handed to the
                // adapter, so the first display already reflects it.
                if ((activity as MainActivity).firmwareFileManager != null) {
                    mDevice?.setFirmwareUpdateAvailabilities((activity as MainActivity).firmwareFileManager!!)
                }
            }
            mAdapter!!.setDevice(mDevice!!)
        }
    }

    // region MeterBleDelegate Methods

    /* Sensor values receiver delegate methods*/

    override fun didConnectDevice(device: Device) {

    }

    override fun didReceivePacket(type: PacketType,
                                  receiver: PacketReceiver,
                                  requestedType: PacketType?,
                                  index: Ushort?,
                                  subindex: Ushort?,
                                  textResponse: String?) {

    }

    override fun didFinishReceivingAllPacketRequests() {
        // New readings and sensor versions come in batches, so update availability is set again.
        activity?.runOnUiThread({
            setupView()
        })
        // The adapter reload is posted to the UI thread, and stopRefreshing posts its own UI work
        // afterwards. The flag is cleared right away on the calling thread.
        stopRefreshing(view!!, true)
    }

    override fun didFailToReceivePacket(type: PacketType) {
        if (mBleBinder != null) {
            // Failures are counted against the BluetoothManager queue. One failed packet leaves
            // the spinner running while other requests are still pending.
            val requestsLeft = mBleBinder!!.pendingRequests(PacketReceiver.BluetoothManager)  // get number of pending requests

            if (requestsLeft.size == 0) {  // if there are no requests left, remove the animation
                stopRefreshing(view!!, false)
            }
        }
    }

    override fun didUpdateState(bluetoothState: Int) {

    }

    override fun didEnableNotifications() {

    }

    override fun didDisconnectDevice(status: Int) {

    }

    override fun didReceiveUpdate() {

    }

    override fun didSetDelegate() {
        setupView()
    }

    // endregion MeterBleDelegate Methods

    // region ItemClicked Methods

    override fun onClick(vararg args: String) {
        if (args.isNotEmpty() && args[0] == DeviceViewAdapter.SCAN_CLICKED) {
            startRefreshing()
            val activity = activity as MainActivity
            // The next scheduled auto reload is cancelled before the sensor-value request is
            // queued and the packets are sent.
            activity.sendActionToBleService(MeterBleService.CANCEL_NEXT_AUTO_RELOAD)
            activity.sendActionToBleService(MeterBleService.GET_SENSOR_VALUES)
            activity.sendActionToBleService(MeterBleService.SEND_PACKETS)
            Logger.info("User requested update of sensors values.")
            Answers.getInstance().logCustom(CustomEvent("Scan Pressed"))
        } else if (args.isNotEmpty() && args[0] == DeviceViewAdapter.CONFIGURE_CLICKED) {
            (activity as MainActivity).pushFragmentToCurrentStack(ConfigureDeviceFragment(), true)
        } else if (args.isNotEmpty() && args[0] == DeviceViewAdapter.DOWNLOAD_CLICKED) {
        } else if (args.isNotEmpty() && args[0] == DeviceViewAdapter.NETWORK_CLICKED) {
            (activity as MainActivity).pushFragmentToCurrentStack(CellNetworkTestFragment(), true)
            Answers.getInstance().logCustom(CustomEvent("Test Cell Network Pressed"))
        } else if (args.isNotEmpty() && args[0] == DeviceViewAdapter.LOCATION_CLICKED) {
            (activity as MainActivity).pushFragmentToCurrentStack(MapFragment(), true)
            Answers.getInstance().logCustom(CustomEvent("Map Location Pressed"))
        } else if (args.isNotEmpty() && args[0] == DeviceViewAdapter.UPDATE_CLICKED) {
            val activity = activity as MainActivity
            activity.pushFragmentToCurrentStack(StartFirmwareUpdateFragment().apply { loggerToUpdate = mDevice }, true)
        } else if (args.isNotEmpty() && args[0] == DeviceViewAdapter.SENSOR_CLICKED) {
            if (args.size > 1) {  // required for sensor details view
                // For a sensor click, args[1] carries the sensor index as text. A non-numeric
                // value gives null and the click is ignored.
                val sensorIndex = args[1].toIntOrNull()

                if (sensorIndex != null) {
                    // Keeps onStop from sending STOP_AUTO_RELOAD while the sensor details screen
                    // is pushed. onStart sets it back to true.
                    shouldCancelAutoReload = false
                    val activity = activity as MainActivity
                    val detailsFragment = SensorDetailsFragment().apply {
                        // Passes the current reload state so the details screen can keep showing
                        // progress.
                        isReloadingData = this@DeviceViewFragment.isReloadingData
                        sensor = mDevice!!.sensors[sensorIndex]
                    }
                    activity.pushFragmentToCurrentStack(detailsFragment, true)
                }
            }
        }
    }

    /**
     * Returns false while the dialog is up, so back navigation waits for an answer. Only after
     * disconnectAndGoBack has set mShouldDismiss does this check cancel the connection and return
     * true.
     */
    override fun shouldNavigateBack(): Boolean {
        if (mShouldDismiss) {
            mBleBinder!!.cancelConnection()
            return true
        } else {
            val alertWrapper = ContextThemeWrapper(activity, R.style.AlertTheme)

            val deleteAlert = AlertDialog.Builder(alertWrapper).create()
            deleteAlert.setTitle(resources.getString(R.string.device_Disconnect_title))
            deleteAlert.setMessage(resources.getString(R.string.device_Disconnect_message))

            val yesClicked = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                disconnectAndGoBack()
            }

            val noClicked = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }

            val dialogDismissed = DialogInterface.OnDismissListener { dialog ->
                dialog.dismiss()
            }

            deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(android.R.string.yes), yesClicked)
            deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(android.R.string.no), noClicked)
            deleteAlert.setOnDismissListener(dialogDismissed)

            deleteAlert.show()
        }

        return false
    }

    fun disconnectAndGoBack() {
        // Must be set before onBackPressed so the back check it triggers takes the dismiss branch
        // instead of showing the dialog again.
        mShouldDismiss = true
        (activity as MainActivity).onBackPressed()
    }

    /**
     * An auto reload started by the service shows the same spinner as a manual scan, but no
     * requests are sent from here.
     */
    override fun isAutoReloadingData() {
        isReloadingData = true
        animateScanImage()
    }

    // endregion ItemClicked Methods

    // region Model Classes

    /**
     * Simple class used for formatting the RecyclerView.
     *
     */
    inner class SpacesItemDecoration(private val mSpace: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = mSpace
            outRect.right = mSpace
            outRect.bottom = mSpace

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = mSpace
        }
    }

    // endregion Model Classes
}
