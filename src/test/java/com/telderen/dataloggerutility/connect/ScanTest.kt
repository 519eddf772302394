/*
 * Checks the scan screen. Each logger is listed with a signal icon picked from its strength. A
 * logger that stops advertising is marked and then cleared by pull to refresh. The scan stops
 * after about a minute, and Bluetooth off or missing location permission each show a message.
 * signalIcon finds a logger's card among the list's laid-out children by name and reports which
 * drawable resource its icon came from.
 */
package com.telderen.dataloggerutility.connect

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.ImageView
import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    private fun signalIcon(app: AppDriver, name: String): Int {
        // Only the children laid out now are searched; first fails the test if the named card is
        // not among them.
        val card = app.activity.findViewById<android.view.View>(R.id.connect_recycler_view).let { list ->
            (0 until (list as android.view.ViewGroup).childCount).map { list.getChildAt(it) }
                    .first { it.findViewById<android.widget.TextView>(R.id.device_name)?.text == name }
        }
        // Robolectric's shadow of the drawable gives the resource id it was created from.
        return shadowOf(card.findViewById<ImageView>(R.id.signal_strength).drawable).createdFromResId
    }

    @Test
    fun loggersAreListedWithTheirSignalStrength() {
        val app = AppDriver()

        assertTrue(app.texts().containsAll(listOf("North Field", "z6-01001", "Orchard", "Silent Ridge")))
        // -52 dBm is near, -78 dBm a few metres off, -90 dBm far, against -59 dBm at 1 m.
        assertEquals(R.drawable.signal_strength3, signalIcon(app, "North Field"))
        assertEquals(R.drawable.signal_strength2, signalIcon(app, "Orchard"))
        assertEquals(R.drawable.signal_strength0, signalIcon(app, "Silent Ridge"))
    }

    @Test
    fun pullToRefreshClearsLoggersNoLongerHeard() {
        val app = AppDriver()
        app.logger("Orchard").stopAdvertising()
        // "Not found" shows with the first batch that comes more than 5 whole seconds after it was last heard.
        assertTrue(app.runUntil(15000) { "Not found" in app.texts() })

        val refresh = app.activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The layout's private listener is called directly, as a pull gesture would call it.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()

        // After the refresh only loggers still advertising come back, so Orchard is gone while
        // North Field is listed again.
        assertTrue(app.runUntil(5000) { "Orchard" !in app.texts() && "North Field" in app.texts() })
    }

    @Test
    fun scanStopsAfterAMinute() {
        val app = AppDriver()
        val start = System.currentTimeMillis()
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        // Waits up to 75 s for the start-scanning text and for no scan callback left registered.
        assertTrue(app.runUntil(75000) { app.activity.getString(R.string.connect_Start_scanning) in app.texts() && scanner.scanCallbacks.isEmpty() })
        // The scan began before AppDriver's first 1.5 s.
        assertTrue(System.currentTimeMillis() - start > 58000)
    }

    @Test
    fun bluetoothOffIsShown() {
        val app = AppDriver()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF)
        // The broadcast tells the app's receivers about the new adapter state.
        app.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        app.run(500)

        assertTrue(app.activity.getString(R.string.connect_Bluetooth_not_powered) in app.texts())
    }

    @Test
    fun withoutLocationPermissionNothingIsScanned() {
        // With location permission withheld, the app must show its message and list no logger.
        val app = AppDriver(allowLocation = false)

        assertTrue(app.activity.getString(R.string.connect_location_not_granted) in app.texts())
        assertFalse("North Field" in app.texts())
    }
}
