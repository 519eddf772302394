/*
 * Checks the North Field logger's device view: shown values and units, and how they follow a unit
 * change made in preferences. It also covers rereading by the scan button, by auto refresh and on
 * the sensor details screen, disconnecting, refusing an oversized packet, and the map marker.
 * warmUp changes the raw value the logger reports for its second sensor, so a reread shows 30.0 °C
 * instead of 25.0 °C. restoreCelsius puts Celsius back because one test leaves Fahrenheit
 * preferred.
 */
package com.telderen.dataloggerutility.connect

import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceGroupAdapter
import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.PreferencesFragment
import com.telderen.dataloggerutility.R
import com.telderen.sensors.DataTypes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.MarkerOptions
import android.support.v7.widget.RecyclerView
import org.json.JSONArray
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DeviceViewTest {

    /**
     * Makes Celsius the preferred temperature unit again after each test.
     */
    @After
    fun restoreCelsius() {
        DataTypes.group("TEMPC")!!.setPreferred("TEMPC")
    }

    /** The stand-in's ECT/RT-1 reads a new raw value. */
    private fun warmUp(app: AppDriver) = app.logger("North Field").sensors.getJSONObject(1).put("raw", JSONArray(listOf(8000)))

    @Test
    fun showsLoggerValuesAndFollowsAUnitChange() {
        val app = AppDriver()
        app.connect("North Field")
        val shown = app.texts()
        // Storage 1200 of 8192 is 15 %, 900 s is 15 minutes; raw 7500 is 25.0 °C.
        assertTrue(shown.containsAll(listOf("North Field", "z6-01001", "2.3.1", "15 minutes", "15%", "0.274 m³/m³", "20.0 °C", "25.0 °C")))

        app.tap(R.id.navigation_preferences)
        val rows = (app.fragment as PreferencesFragment).listView
        val temperature = DataTypes.group("TEMPC")!!
        // Finds the temperature preference's row by key and scrolls it into view, with a short run
        // so its holder exists before the click.
        val position = (0 until rows.adapter!!.itemCount).first { (rows.adapter as PreferenceGroupAdapter).getItem(it).key == temperature.userDefaultKey }
        rows.scrollToPosition(position)
        app.run(50)
        // Opens the unit dialog; item 1 of its list is clicked next, and back then returns to the
        // device view.
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        app.run(100)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(1), 1, 0) }
        app.run(500)
        app.activity.onBackPressed()
        app.run(1000)

        assertTrue(app.fragment is DeviceViewFragment)
        // 20.0 °C × 9/5 + 32 = 68.0 °F, and 25.0 °C gives 77.0 °F; on failure the message lists
        // every shown text.
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("68.0 °F", "77.0 °F")))
    }

    @Test
    fun scanButtonRereadsValues() {
        val app = AppDriver()
        app.connect("North Field")
        warmUp(app)
        app.tap(R.id.scan_layout)

        // The scan rereads the values, so the new raw value shows as 30.0 °C within 20 s.
        assertTrue(app.runUntil(20000) { "30.0 °C" in app.texts() })
    }

    @Test
    fun autoRefreshRereadsEveryHalfMinute() {
        val app = AppDriver(mapOf("runAutoRefresh" to true))
        app.connect("North Field")
        warmUp(app)
        val start = System.currentTimeMillis()
        // Allows up to 45 s for the refresh that comes about 30 s after the device view opened.
        assertTrue(app.runUntil(45000) { "30.0 °C" in app.texts() })
        // The 30 s timer began as the device view showed, just before connect() returned.
        assertTrue(System.currentTimeMillis() - start > 26000)
    }

    @Test
    fun leavingAfterASensorsDetailsStopsAutoRefresh() {
        val app = AppDriver(mapOf("runAutoRefresh" to true))
        app.connect("North Field")
        app.tap("ECT/RT-1 Temperature")
        app.activity.onBackPressed()
        assertTrue(app.runUntil(5000) { app.fragment is DeviceViewFragment })
        app.tap(R.id.navigation_preferences)
        // Reads the service's private flag by reflection: after visiting details and going back,
        // leaving for preferences must still clear it.
        assertTrue(app.runUntil(5000) { !ReflectionHelpers.getField<Boolean>(app.host.bleService, "shouldAutoRefresh") })
    }

    @Test
    fun disconnectAndConfirmedBackReturnToConnectScreen() {
        val app = AppDriver()
        app.connect("North Field")
        app.tap("Disconnect")
        assertTrue(app.runUntil(10000) { app.fragment is ConnectFragment })
        assertNull(app.activity.binder!!.connectedDevice())

        app.connect("North Field")
        app.activity.onBackPressed()
        // Back from the device view first asks for confirmation, and yes then disconnects.
        assertTrue(app.activity.getString(R.string.device_Disconnect_message) in app.texts())
        app.tap(app.activity.getString(android.R.string.yes))
        assertTrue(app.runUntil(10000) { app.fragment is ConnectFragment })
        assertNull(app.activity.binder!!.connectedDevice())
    }

    @Test
    fun sensorDetailsShowItsMeasurementsAndRefresh() {
        val app = AppDriver()
        app.connect("North Field")
        app.tap("ECT/RT-1 Temperature")
        assertTrue(app.fragment is SensorDetailsFragment)
        assertTrue(app.texts().containsAll(listOf("ECT/RT-1 Temperature", "25.0 °C")))

        warmUp(app)
        // Refresh on the details screen rereads, so the new raw value appears there too.
        app.tap(R.id.refresh_cardview)
        assertTrue(app.runUntil(20000) { "30.0 °C" in app.texts() })
    }

    @Test
    fun packetLongerThanItsSizeIsRefused() {
        val app = AppDriver()
        app.connect("North Field")
        val logger = app.logger("North Field")
        // With answers off the app's request goes unanswered, and the test answers it itself
        // below.
        logger.answers = false
        warmUp(app)
        val sent = logger.received.size
        app.tap(R.id.scan_layout)
        // Waits for the scan's request to reach the logger.
        app.runUntil(10000) { logger.received.size > sent }
        // Builds the logger's normal answer to that request and sends it with one extra byte, so
        // its length no longer matches its stated size.
        val readings = logger.answer(logger.received.last())!!.data()
        logger.send(readings + byteArrayOf(0))
        // Waits until the app has no request left open.
        assertTrue(app.runUntil(10000) { app.activity.binder!!.requests().isEmpty() })
        // Time for the screen to show the reading, had the packet been taken.
        app.run(1000)
        assertFalse("30.0 °C" in app.texts())
    }

    @Test
    fun locationOpensTheMapWithAMarkerTitledWithTheLoggersName() {
        val app = AppDriver()
        app.connect("North Field")
        val list = app.activity.findViewById<RecyclerView>(R.id.device_info_recycler_view)
        // The latitude row is near the end, so the list is scrolled to its last item first.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        app.run(100)
        app.tap(app.activity.getString(R.string.map_latitude))
        val map = app.fragment as MapFragment

        // Without Play services the library never calls onMapReady; it is called as the library
        // would, with a map that keeps the markers it is given.
        val markers = ArrayList<MarkerOptions>()
        // A proxy for the map's delegate interface: addMarker records its MarkerOptions, and every
        // call returns null.
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, method, args ->
            if (method.name == "addMarker") markers.add(args[0] as MarkerOptions)
            null
        } as IGoogleMapDelegate
        // The camera moves after the marker; without Play services its factory is not there.
        runCatching { map.onMapReady(GoogleMap(delegate)) }

        // There must be exactly one marker, titled with the logger's name and placed at its
        // latitude to within 1e-7 degrees.
        assertEquals(listOf("North Field"), markers.map { it.title })
        assertEquals(47.3977418, markers[0].position.latitude, 1e-7)
    }
}
