package com.telderen.dataloggerutility.connect

import android.view.View
import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.model.SignalStrength
import com.telderen.stubs.logger.modem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so that every logger on the Connect screen and the device view's actions show.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CellNetworkTest {

    @Test
    fun cellTestRunsOnConnectShowsEachStateThenResultsAndStartTestShowsSimError() {
        // The switch is stored before the activity starts, so connecting also starts the cell
        // test.
        val app = AppDriver(mapOf("runCellTestOnConnect" to true))
        app.connect("Orchard")
        // The action row is clicked directly rather than found by its text.
        app.activity.findViewById<View>(R.id.cell_network_action_layout).performClick()
        app.run(300)
        assertTrue(app.fragment is CellNetworkTestFragment)

        // LinkedHashSet keeps the order in which texts first appeared, so the filter yields the
        // states in the order shown.
        val seen = LinkedHashSet<String>()
        assertTrue(app.runUntil(40000) { seen += app.texts(); "Test finished." in seen })
        val states = listOf("Starting the cellular module…", "Searching for a network…", "Sending test packets…", "Shutting down…", "Test finished.")
        assertEquals(states, seen.filter { it in states })
        assertTrue(app.texts().containsAll(listOf("Server", "data.telderen.example", "Carrier", "Meadow Mobile", "Connection quality")))
        // The signal reading is taken from the connected device's manager through the bound
        // service.
        assertEquals(SignalStrength.EXCELLENT, app.activity.binder!!.connectedDevice()!!.cellTestManager.signalStrength!!.strength())
        val modem = app.logger("Orchard").modem
        assertFalse(modem.on)

        modem.steps = listOf(Pair(4, 61))
        modem.sim = 2
        app.tap("Start test")
        assertTrue(app.runUntil(20000) { "No SIM card is inserted." in app.texts() && "Start test" in app.texts() })
        assertTrue(app.runUntil(5000) { !modem.on })
    }

    @Test
    fun listCarriersAfterConfirmingShowsEachCarrier() {
        val app = AppDriver()
        app.connect("Orchard")
        app.activity.findViewById<View>(R.id.cell_network_action_layout).performClick()
        app.run(300)
        app.tap("List carriers")
        // Listing carriers waits for this Yes in a confirmation dialog.
        app.tap(app.activity.getString(android.R.string.yes))

        assertTrue(app.runUntil(30000) { "Test finished." in app.texts() })
        val texts = app.texts()
        assertTrue(texts.containsAll(listOf("Available carriers", "Meadow Mobile", "3G", "Ridge Tel", "2G")))
        assertFalse(app.logger("Orchard").modem.on)
    }
}
