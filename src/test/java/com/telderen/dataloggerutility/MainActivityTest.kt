/*
 * Checks a plain first start of MainActivity. With location granted, the tutorial marked as seen
 * and Bluetooth enabled before the activity is built, the Connect screen shows with its title, the
 * permission flag is true and exactly one BLE scan has been started.
 */
package com.telderen.dataloggerutility

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.preference.PreferenceManager
import com.telderen.dataloggerutility.common.Constants
import com.telderen.dataloggerutility.connect.ConnectFragment
import com.telderen.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsConnectScreenAndBeginsScan() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // commit writes the flag synchronously, so onCreate reads it and does not start
        // TutorialActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.defaults.TUTORIAL_SHOWN, true).commit()
        val host = AndroidHost(app)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)

        // setup() drives the activity through create, start and resume, so onCreate's permission
        // check and service bind have already run.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Running the host lets the bound service's queued work, such as starting the scan,
        // complete.
        host.run(500)

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ConnectFragment)
        assertEquals(activity.getString(R.string.connect_title), activity.title.toString())
        assertTrue(MainActivity.locationPermissionGranted)
        // Exactly one registered scan callback shows that the scan was started once, not once per
        // service connection.
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).scanCallbacks.size)
    }
}
