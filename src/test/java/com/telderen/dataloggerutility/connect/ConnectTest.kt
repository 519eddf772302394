package com.telderen.dataloggerutility.connect

import com.telderen.dataloggerutility.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectTest {

    @Test
    fun tappingLoggerReadsItAndShowsDeviceView() {
        val app = AppDriver()
        app.connect("North Field")

        assertTrue(app.fragment is DeviceViewFragment)
        val device = app.activity.binder!!.connectedDevice()!!
        println(app.texts())
        assertEquals("North Field", device.name)
    }
}
