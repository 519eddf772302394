/*
 * Checks the connect flow against the loggers AppDriver provides. It covers the order of requests
 * while a logger is read, waiting past slow answers, cancelling, a logger that never answers, a
 * dropped link and clock sync. requestsOf turns each packet a logger received into a short label,
 * so whole request sequences can be compared as lists of strings.
 */
package com.telderen.dataloggerutility.connect

import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.packets.custom.RequestPacket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ConnectTest {

    /**
     * Labels a RequestPacket by its type plus param1 when that is nonzero, so a readings request
     * with 65535 gives "readings65535". An ASCII command is labelled by its text, and any other
     * packet by its type.
     */
    private fun requestsOf(app: AppDriver, name: String) = app.logger(name).received.map {
        when (it) {
            is RequestPacket -> "${it.packetType}${if (it.param1.toInt() != 0) it.param1 else ""}"
            is AsciiCommandPacket -> it.text
            else -> it.type.toString()
        }
    }

    @Test
    fun tappingLoggerReadsItThenShowsDeviceView() {
        val app = AppDriver()
        app.connect("North Field")

        // The full read sequence in order; sensorMeta appears twice, first with param1 0 and then
        // with 1.
        assertEquals(listOf("deviceID", "measurement", "dump enum used", "get -ver", "metadata", "location",
                "readings65535", "sensorMeta", "sensorMeta1"), requestsOf(app, "North Field"))
        assertTrue(app.fragment is DeviceViewFragment)
        // The service's connected device carries the tapped logger's name.
        assertEquals("North Field", app.activity.binder!!.connectedDevice()!!.name)
    }

    @Test
    fun slowAnswersAreWaitedForPastTheFirstTimeOut() {
        val app = AppDriver()
        app.logger("North Field").answerDelay = 2500
        app.tap("North Field")

        // An answer delay of 2.5 s must not make the app give up; the device view may take up to
        // 60 s.
        assertTrue(app.runUntil(60000) { app.fragment is DeviceViewFragment })
    }

    @Test
    fun cancelDisconnects() {
        val app = AppDriver()
        app.logger("North Field").answerDelay = 1000
        app.tap("North Field")
        // Cancel is tapped while answers are still delayed, so the read is not yet finished.
        app.run(1500)
        app.tap(R.id.cancel)

        assertTrue(app.runUntil(10000) { app.activity.binder!!.connectedDevice() == null && app.fragment is ConnectFragment })
    }

    @Test
    fun loggerThatNeverAnswersClosesTheDialog() {
        val app = AppDriver()
        app.tap("Silent Ridge")
        app.run(2000)
        assertTrue(app.texts().any { it.startsWith("Connecting to") })

        // With no answer at all, the connecting dialog must close by itself and leave no connected
        // device.
        assertTrue(app.runUntil(30000) { app.texts().none { it.startsWith("Connecting to") } })
        assertNull(app.activity.binder!!.connectedDevice())
        assertTrue(app.fragment is ConnectFragment)
    }

    @Test
    fun droppedLinkShowsItsAlert() {
        val app = AppDriver()
        app.connect("North Field")
        app.logger("North Field").drop()
        val trouble = app.activity.getString(R.string.connect_trouble_connecting)

        assertTrue(app.runUntil(10000) { trouble in app.texts() && app.fragment is ConnectFragment })
    }

    @Test
    fun clockSyncSetsTheLoggersTimeZone() {
        val app = AppDriver(mapOf("clockSync" to true))
        app.connect("North Field")

        // The raw UTC offset in quarter hours of 900000 ms each: UTC+2 gives 7200000 / 900000 = 8.
        val phone = TimeZone.getDefault().rawOffset / 900000
        assertTrue("get -tz" in requestsOf(app, "North Field"))
        assertEquals(phone, app.logger("North Field").timeZone)
    }
}
