/*
 * Runs the service link, the screen stack and the location permission around shared state that
 * every step must keep in line. onCreate hands the preferences to DataTypes, registers the
 * receiver, binds MeterBleService, starts the firmware file manager on its own thread, fills the
 * empty container and then asks for location. Every push, pop or service connection ends in
 * fragmentChanged, which re-points the receiver's delegate and sets the up button, so a new
 * navigation path must call it too. The binder is null until onServiceConnected runs and again
 * after a disconnect. The permission answer is kept in a companion flag and also broadcast.
 */
package com.telderen.dataloggerutility

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telderen.dataloggerutility.ble.MeterBleReceiver
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.common.Constants
import com.telderen.dataloggerutility.connect.ConnectFragment
import com.telderen.dataloggerutility.connect.TerminalFragment
import com.telderen.dataloggerutility.manager.FirmwareFileManager
import com.telderen.dataloggerutility.more.FAQFragment
import com.telderen.dataloggerutility.more.TutorialActivity
import com.telderen.sensors.DataTypes

/**
 * The app's one activity: it binds MeterBleService, hands its broadcasts to the shown fragment and
 * keeps the fragment stack that every screen is pushed onto.
 */
class MainActivity : AppCompatActivity(), ServiceConnection {

    /**
     * These members are shared by the whole process rather than by one activity, so they can be
     * read without an instance. For example, tests read locationPermissionGranted directly.
     */
    companion object {
        /**
         * This is the action of the broadcast that locationPermissionAnswered sends.
         */
        val LOCATION_PERMISSION = "LOCATION_PERMISSION"
        /**
         * onRequestPermissionsResult matches on this request code and ignores results for any
         * other code.
         */
        private val LOCATION_PERMISSION_REQUEST = 1
        var locationPermissionGranted = false
    }

    /**
     * The JVM getter is renamed to binder() because the default name, getBinder(), would clash
     * with the explicit function of the same signature below.
     */
    @get:JvmName("binder")
    var binder: MeterBleService.BleBinder? = null
        /**
         * Only onServiceConnected and onServiceDisconnected assign the binder.
         */
        private set
    /**
     * The getter is renamed for the same reason as binder's, to avoid a clash with
     * getFirmwareFileManager().
     */
    @get:JvmName("firmwareFileManager")
    var firmwareFileManager: FirmwareFileManager? = null
        private set
    private val mReceiver = MeterBleReceiver()

    /**
     * This returns the property's value under the name getBinder, which the renamed getter no
     * longer provides.
     */
    fun getBinder() = binder

    fun getFirmwareFileManager() = firmwareFileManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // DataTypes gets the preferences before any fragment exists, so unit choices saved in an
        // earlier run are read back at every start.
        DataTypes.setPreferences(prefs)

        // The receiver gets the activity before it is registered, so the activity is set before
        // any broadcast can arrive.
        mReceiver.activity = this
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, MeterBleReceiver.intentFilter())
        // The service is started if needed, but the binder arrives later in onServiceConnected, so
        // it is still null for the rest of onCreate.
        bindService(Intent(this, MeterBleService::class.java), this, Context.BIND_AUTO_CREATE)

        firmwareFileManager = FirmwareFileManager(this)
        // FirmwareFileManager runs as a Runnable on a new background thread; the field keeps the
        // same instance for getFirmwareFileManager.
        Thread(firmwareFileManager).start()

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener { item -> navigate(item) }
        // Reselecting the current tab also goes through navigate, so it pushes a new copy of that
        // screen.
        navigation.setOnNavigationItemReselectedListener { item -> navigate(item) }

        // After a recreation the fragment manager restores the container's fragment, so
        // ConnectFragment is added only on a first start. commitNow makes it present before
        // fragmentChanged runs on the next line.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, ConnectFragment()).commitNow()
        }
        fragmentChanged()

        // The tutorial opens at every start until something stores TUTORIAL_SHOWN as true.
        if (!prefs.getBoolean(Constants.defaults.TUTORIAL_SHOWN, false)) {
            startActivity(Intent(this, TutorialActivity::class.java))
        }
        // Permission is checked at every create. If it is already granted, the answer is recorded
        // at once and no dialog is shown.
        requestLocationPermission()
    }

    override fun onDestroy() {
        // Teardown runs in the reverse order of onCreate: the receiver is unregistered and cleaned
        // up, then the service is unbound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
        mReceiver.cleanup()
        unbindService(this)
        super.onDestroy()
    }

    // region Service

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The safe cast leaves binder null for a binder of any other type instead of throwing.
        binder = service as? MeterBleService.BleBinder
        // The shown fragment is set as the delegate again, so didSetDelegate also runs once the
        // binder is available.
        fragmentChanged()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only the binder is cleared here; the shown fragment and the receiver's delegate stay as
        // they are.
        binder = null
    }

    fun sendActionToBleService(action: String) {
        // The action reaches the service as a start command through startService, alongside the
        // existing binding.
        startService(Intent(this, MeterBleService::class.java).setAction(action))
    }

    /**
     * The link dropped without the user asking: back to the Connect screen, with an alert where
     * that screen was not already the one shown (it shows its own).
     */
    fun lostConnectionToDevice() {
        // With an empty back stack, this returns before any pop or alert.
        if (supportFragmentManager.backStackEntryCount == 0) return
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, which leaves the
        // fragment added in onCreate.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentChanged()
        AlertDialog.Builder(this)
                .setTitle(R.string.connect_Could_not_connect)
                .setMessage(R.string.connect_trouble_connecting)
                .setPositiveButton(R.string.ok, null)
                .show()
    }

    // endregion

    // region Navigation

    fun pushFragmentToCurrentStack(fragment: Fragment, addToBackStack: Boolean) {
        // replace removes the current fragment. Without addToBackStack, Back cannot return to it.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
        // commit is asynchronous. Running the pending transactions now lets fragmentChanged find
        // the new fragment.
        supportFragmentManager.executePendingTransactions()
        fragmentChanged()
    }

    fun popCurrentFragment() {
        // On an empty back stack, this pop changes nothing, but fragmentChanged still runs.
        supportFragmentManager.popBackStackImmediate()
        fragmentChanged()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // A BaseFragment that returns false from shouldNavigateBack keeps its screen, and nothing
        // is popped.
        if (fragment is BaseFragment && !fragment.shouldNavigateBack()) return
        // With no back stack left, the default handling runs, which finishes the activity.
        if (supportFragmentManager.backStackEntryCount > 0) popCurrentFragment() else super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow goes through the same path as Back, including the fragment's veto.
        onBackPressed()
        return true
    }

    private fun navigate(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_terminal -> pushFragmentToCurrentStack(TerminalFragment(), true)
            R.id.navigation_faq -> pushFragmentToCurrentStack(FAQFragment(), true)
            R.id.navigation_preferences -> pushFragmentToCurrentStack(PreferencesFragment(), true)
            R.id.navigation_tutorial -> startActivity(Intent(this, TutorialActivity::class.java))
        }
        // Returning false keeps BottomNavigationView from marking the tapped item as selected.
        return false
    }

    /**
     * The shown fragment gets the service's broadcasts and sets the bar's back or cancel button.
     */
    private fun fragmentChanged() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        val base = fragment as? BaseFragment
        // The up button shows only for a BaseFragment that sets showBackButton or
        // showCancelButton.
        supportActionBar?.setDisplayHomeAsUpEnabled(base != null && (base.showBackButton || base.showCancelButton))
        // The cancel icon takes priority when both flags are set. A value of 0 restores the
        // theme's default up indicator.
        supportActionBar?.setHomeAsUpIndicator(if (base?.showCancelButton == true) android.R.drawable.ic_menu_close_clear_cancel else 0)

        val delegate = fragment as? MeterBleServiceDelegate
        // When the fragment is not a delegate, this sets the delegate to null, so service
        // broadcasts then reach no fragment.
        mReceiver.delegate = delegate
        // The fragment is told only after the receiver already points at it.
        delegate?.didSetDelegate()
    }

    // endregion

    // region Permissions

    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionAnswered(true)
        } else {
            // The flag is cleared before asking, so no earlier true value stands while the request
            // is open.
            locationPermissionGranted = false
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty grantResults array, as delivered for an interrupted request, counts as a
            // denial.
            locationPermissionAnswered(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun locationPermissionAnswered(granted: Boolean) {
        locationPermissionGranted = granted
        // This goes out through sendBroadcast, the context-wide route, not through the
        // LocalBroadcastManager that the receiver above is registered with.
        sendBroadcast(Intent(LOCATION_PERMISSION).putExtra(MeterBleService.BOOLEAN, granted))
    }

    // endregion
}
