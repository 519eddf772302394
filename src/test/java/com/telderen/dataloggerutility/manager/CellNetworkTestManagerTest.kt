/*
 * Checks the cell network test and the carrier search. Parsing of modem replies, carrier records
 * and signal grading is tested on its own first. Whole runs then go against the Orchard logger's
 * modem through AppDriver. The modem is given status and code steps, a SIM status and carriers. A
 * run is started on the connected device's manager, and the test waits until it has ended, the
 * modem is off and no request is pending. Time limits are tested by moving the run's start back
 * and calling checkForTimeouts, so no test waits out 120 or 180 s.
 */
package com.telderen.dataloggerutility.manager

import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.manager.CellNetworkTestState.*
import com.telderen.dataloggerutility.model.Carrier
import com.telderen.dataloggerutility.model.CarrierStatus
import com.telderen.dataloggerutility.model.CellularStrength
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.PacketRequest
import com.telderen.dataloggerutility.model.SignalStrength
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.stubs.logger.modem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CellNetworkTestManagerTest {

    /**
     * The Robolectric application, used to build managers without a connection and to look up
     * expected strings.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var app: AppDriver
    /**
     * Read through the connected device on every use, so it is valid only after connectOrchard.
     */
    private val manager get() = app.activity.binder!!.connectedDevice()!!.cellTestManager
    /**
     * The Orchard logger's modem, set up before each run; it also needs app to be set.
     */
    private val modem get() = app.logger("Orchard").modem

    private fun connectOrchard() {
        app = AppDriver()
        app.connect("Orchard")
    }

    /** Runs a test against a modem already on that answers status and code (and SIM status); the message it ends with. */
    private fun endOf(status: Int, code: Int, sim: Int = 1): String? {
        modem.on = true
        modem.steps = listOf(Pair(status, code))
        modem.sim = sim
        // Every case must end in errorOccurred; callers compare the returned message.
        manager.startTest()
        assertTrue("$status:$code modem shut down", ended())
        assertEquals(errorOccurred, manager.state)
        return manager.cellTestErrorMessage
    }

    /** Waits until the run has ended, the modem is off and the reply to its shutdown has come. */
    private fun ended() = app.runUntil(10000) { !manager.inProgress() && !modem.on && app.activity.binder!!.pendingRequests().isEmpty() }

    /**
     * The text of the last packet the logger received when that packet is an ASCII command; null
     * otherwise, or when nothing was received.
     */
    private fun lastCommand() = (app.logger("Orchard").received.lastOrNull() as? AsciiCommandPacket)?.text

    /** Waits until the modem has answered a status poll and no command is in flight; the next poll is 5 s away. */
    private fun pollAnswered() = app.runUntil(10000) { lastCommand() == pollingGSMStatus.command && app.activity.binder!!.pendingRequests().isEmpty() }

    /** Whether the run goes on when it started the given number of seconds ago. */
    private fun goesOnAfter(seconds: Int): Boolean {
        // Moves the start back by the given seconds, so checkForTimeouts sees that much time gone
        // without any waiting.
        manager.startDate = Date(System.currentTimeMillis() - seconds * 1000L)
        manager.checkForTimeouts()
        return manager.inProgress()
    }

    @Test
    fun parseStatusCodeRSSIAndConnectionQuality() {
        // A manager built on its own, with no connection, for the parsing methods.
        val manager = CellNetworkTestManager(context)
        // Status and code come back as a pair, with -1 for a missing number; text that does not
        // fit, such as three numbers, gives -1 for both.
        assertEquals(Pair(1, 20), manager.parseStatusCode("Status 1: Code 20"))
        assertEquals(Pair(4, 62), manager.parseStatusCode("4:62"))
        assertEquals(Pair(-1, 5), manager.parseStatusCode("Status: Code 5"))
        assertEquals(Pair(-1, -1), manager.parseStatusCode("GSM ALREADY ON"))
        assertEquals(Pair(-1, -1), manager.parseStatusCode("1:2:3"))

        // RSSI is read from a bare number or one with % right after it; a space before % or an
        // empty reply gives -1.
        for ((text, rssi) in listOf("28%" to 28, "7" to 7, "75 %" to -1, "" to -1)) {
            manager.parseRSSI(text)
            assertEquals(text, rssi, manager.signalStrength!!.RSSI)
        }
        // An ACK reply sets the attempt, a bare FINAL leaves it at 2, and a NACK, in lower case
        // too, grades the strength NONE.
        manager.parseConnectionQuality("FINAL ACK 2")
        assertEquals(2, manager.signalStrength!!.attempt)
        manager.parseConnectionQuality("FINAL")
        assertEquals(2, manager.signalStrength!!.attempt)
        manager.parseConnectionQuality("final nack 1")
        assertEquals(SignalStrength.NONE, manager.signalStrength!!.strength())
    }

    @Test
    fun carrierParsesStatusNameMccMncAndAccessTechnology() {
        // The record lacks its closing parenthesis yet still parses; access technology 2 reads as
        // 3G, and status 2 as currently registered.
        val carrier = Carrier("(2,\"Meadow Mobile\",\"Meadow\",\"310410\",2")
        assertEquals(listOf("Meadow Mobile", "310410", "3G"), listOf(carrier.name, carrier.MCCMNC, carrier.AcT))
        assertEquals(CarrierStatus.currentlyRegisteredOnNetwork, carrier.status)
        // Access technology codes with their names; 7 gives N/A.
        val acts = mapOf(0 to "2G", 1 to "2G", 3 to "2G EDGE", 4 to "3G", 6 to "3G", 7 to "N/A")
        for ((act, name) in acts) assertEquals(name, Carrier("(1,\"A\",\"A\",\"1\",$act)").AcT)
        assertEquals(CarrierStatus.forbiddenToRegister, Carrier("(3,\"A\",\"A\",\"1\",0)").status)
        assertEquals(CarrierStatus.unknown, Carrier("(9,\"A\",\"A\",\"1\",0)").status)
        // A record with four fields instead of five gives N/A for name, MCC/MNC and access
        // technology.
        val short = Carrier("(1,\"A\",\"1\",0)")
        assertEquals(listOf("N/A", "N/A", "N/A"), listOf(short.name, short.MCCMNC, short.AcT))
    }

    @Test
    fun cellularStrengthGradesRSSIAndAttempt() {
        // RSSI and attempt pairs with their grades: 25 is good at attempt 2 but weak at 3, while
        // 26 stays good at 3 and is excellent at 1.
        val grades = listOf(Triple(16, 1, SignalStrength.WEAK), Triple(25, 3, SignalStrength.WEAK), Triple(25, 2, SignalStrength.GOOD),
                Triple(26, 3, SignalStrength.GOOD), Triple(26, 1, SignalStrength.EXCELLENT))
        for ((rssi, attempt, grade) in grades) {
            assertEquals("$rssi/$attempt", grade, CellularStrength().apply { RSSI = rssi; this.attempt = attempt }.strength())
        }
        val none = CellularStrength().apply { setToNone() }
        assertEquals(SignalStrength.NONE, none.strength())
        // setToNone marks the reading finished, while an RSSI alone does not.
        assertTrue(none.isFinished())
        assertFalse(CellularStrength().apply { RSSI = 20 }.isFinished())
    }

    @Test
    fun status1CodesMoveTheTestOnAndStatus2Code30AsksForTheCarrierOrTheCarriers() {
        val manager = CellNetworkTestManager(context)
        // The poll request that every reply below answers, addressed to the cell test manager.
        val poll = PacketRequest(PacketFactory.createAsciiCommandPacket(pollingGSMStatus.command), PacketType.asciiCommand, PacketReceiver.CellNetworkTestManager)
        // Resets the search flag and the polling state before each reply, so every case starts
        // from the same point.
        fun after(reply: String, searching: Boolean = false): CellNetworkTestState {
            manager.searchingForCarriers = searching
            manager.state = pollingGSMStatus
            manager.receivedData(PacketFactory.createAsciiCommandPacket(reply), poll)
            return manager.state
        }
        // Codes 1, 7 and 24 under status 1 leave the test polling.
        for (code in listOf(1, 7, 24)) assertEquals(pollingGSMStatus, after("Status 1: Code $code"))
        assertEquals(searchingForNetwork, after("Status 1: Code 20"))
        assertEquals(startingInternetConnection, after("Status 1: Code 21"))
        assertEquals(startingInternetConnection, after("Status 1: Code 22"))
        assertEquals(collectingCellularInfo, after("Status 1: Code 23"))
        // "GSM ALREADY ON" to a poll only polls again.
        assertEquals(pollingGSMStatus, after("GSM ALREADY ON"))
        assertEquals(receivingCarrierInfo, after("Status 2: Code 30"))
        // The same reply asks for the list of carriers while a carrier search runs, and for the
        // current carrier otherwise.
        assertEquals(askingForCarriers, after("Status 2: Code 30", true))
        // Every command's reply finds its state, the GSM debug one too.
        for (state in CellNetworkTestState.values()) assertEquals(state, CellNetworkTestStateHelper.dictionary[state.command])
    }

    @Test
    fun eachErrorStatusAndCodeEndsTheTestWithItsMessageAndShutsTheModemDown() {
        connectOrchard()
        val unexpected = R.string.test_Error_unexpected
        // Each error status and code with the message it must end with; the cases not named here
        // get the unexpected-error message.
        val cases = listOf(Triple(0, 0, R.string.test_Error_cell_will_not_turn_on), Triple(4, 60, R.string.test_Error_init),
                Triple(4, 62, R.string.test_Failed_to_find_network), Triple(4, 63, R.string.test_Error_IP), Triple(4, 64, unexpected),
                Triple(4, 65, unexpected), Triple(0, 5, unexpected), Triple(2, 31, unexpected), Triple(5, 0, unexpected), Triple(9, 9, unexpected))
        for ((status, code, message) in cases) assertEquals("$status:$code", context.getString(message), endOf(status, code))

        // Code 61 asks for the SIM status, 0 to 7 and then one out of range.
        val sim = listOf(R.string.test_SIM_module_communication, R.string.test_SIM_ready, R.string.test_SIM_not_inserted, R.string.test_SIM_locked,
                R.string.test_SIM_failure, R.string.test_SIM_busy, R.string.test_SIM_not_compatible, R.string.test_SIM_error, R.string.test_SIM_error)
        // The SIM status is the list index, 0 to 8; index 8 is the out-of-range one and shares the
        // SIM error message with 7.
        sim.forEachIndexed { status, message -> assertEquals("SIM $status", context.getString(message), endOf(4, 61, status)) }
    }

    @Test
    fun carrierSearchEndsInNoNetworksOrGsmErrorAndShutsTheModemDown() {
        connectOrchard()
        // An empty carrier list must end with the no-networks message, and null with the
        // error-finding one.
        val outcomes = listOf(emptyList<JSONObject>() to R.string.carriers_No_networks_detected, null to R.string.carriers_Error_finding_networks)
        for ((carriers, message) in outcomes) {
            // The previous run turned the modem off, so it is turned on again for each outcome.
            modem.on = true
            modem.steps = listOf(Pair(2, 30))
            modem.carriers = carriers
            manager.startCarrierSearch()
            assertTrue(ended())
            assertEquals(context.getString(message), manager.carrierErrorMessage)
            // Either way the manager's carrier list ends empty, not null.
            assertTrue(manager.carriers!!.isEmpty())
        }
    }

    /** Starts a run on a modem that stays in status 1 code 1 (still initialising): it goes on a second short of the limit and stops at it. */
    private fun stopsWhilePollingAt(limit: Int, start: () -> Unit) {
        connectOrchard()
        modem.on = true
        modem.steps = listOf(Pair(1, 1))
        start()
        // The first poll must be answered before the start is moved back, so the run is already
        // polling.
        assertTrue(pollAnswered())
        assertTrue(goesOnAfter(limit - 1))
        assertFalse(goesOnAfter(limit))
        // Past the limit the run must also shut the modem down and settle.
        assertTrue(ended())
    }

    @Test
    fun cellTestStopsAt120SecondsAndShutsTheModemDown() {
        stopsWhilePollingAt(120) { manager.startTest() }
        assertEquals(context.getString(R.string.test_Timed_out), manager.cellTestErrorMessage)
    }

    @Test
    fun carrierSearchStopsAt180SecondsAndShutsTheModemDown() {
        stopsWhilePollingAt(180) { manager.startCarrierSearch() }
        assertEquals(context.getString(R.string.carriers_Timed_out), manager.carrierErrorMessage)
    }

    @Test
    fun carrierSearchStopsAt25SecondsInitialisingAndShutsTheModemDown() {
        connectOrchard()
        // A logger that does not answer leaves the search initialising.
        app.logger("Orchard").answers = false
        manager.startCarrierSearch()
        assertTrue(app.runUntil(10000) { lastCommand() == initializingGSM.command })
        // While initialising the limit is 25 s: at 24 s the run goes on, and at 25 s it stops.
        assertTrue(goesOnAfter(24))
        assertFalse(goesOnAfter(25))
        assertEquals(context.getString(R.string.carriers_Initialized_timed_out), manager.carrierErrorMessage)
        // Even with a logger that does not answer, stopping sends the shutdown command.
        assertTrue(app.runUntil(10000) { lastCommand() == shuttingDown.command })
    }
}
