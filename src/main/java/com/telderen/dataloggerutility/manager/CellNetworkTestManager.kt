/*
 * Runs a cellular network test or a carrier search on a meter by sending ASCII command packets
 * over BLE and moving through CellNetworkTestState as replies arrive. Each command is queued on
 * bleBinder, and then intents ask MeterBleService to add and send it. Replies come back through
 * receivedData, which finds the step a reply belongs to from the request's command text and not
 * from the current state. A repeating timer compares time elapsed since startDate with the limits
 * and calls stopTest when one is passed. Every state assignment is reported to the delegate, and
 * startTest or startCarrierSearch must run before replies are expected.
 */
package com.telderen.dataloggerutility.manager

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.model.Carrier
import com.telderen.dataloggerutility.model.CellularStrength
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.PacketRequest
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.Packet
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.packets.custom.AsciiCommandPacket
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Extends ContextWrapper so it can start service intents and read string resources through
 * baseContext.
 */
class CellNetworkTestManager(
        base: Context?,
) : ContextWrapper(base) {
    // Times in seconds
    val MAX_SECONDS_CARRIER_INIT = 25
    /**
     * Applies only during a carrier search while state is still initializingGSM, and counts from
     * startDate, not from when initialization began.
     */
    val MAX_SECONDS_CARRIER_TOTAL = 180
    /**
     * Cell tests have no separate limit for initialization; this one limit covers the whole run.
     */
    val MAX_SECONDS_CELL_TEST_TOTAL = 120

    // Used to send commands and receive responses
    var bleBinder: MeterBleService.BleBinder? = null
    var delegate: CellNetworkTestManagerDelegate? = null
    /**
     * The setter reports every assignment to the delegate, including repeated assignments of the
     * same state and ones made on Timer background threads.
     */
    var state: CellNetworkTestState = CellNetworkTestState.notStarted
        set(state) {
            field = state
            delegate?.didUpdateState(state)
        }

    init {
        // delegate is still null here, so this assignment reports nothing.
        state = CellNetworkTestState.notStarted
    }

    /**
     * Created by startTimer and cancelled and cleared by stopTimer.
     */
    var timeoutTimer: Timer? = null

    // Data
    var server: String? = null
    var carrier: String? = null
    var signalStrength: CellularStrength? = null
    var carriers: ArrayList<Carrier>? = null
    var carrierErrorMessage: String? = null
    var cellTestErrorMessage: String? = null

    // General status data
    var searchingForCarriers = false
    /**
     * Makes stopTest return at once on any further call until a new test or search resets it.
     */
    var tryingToStop = false // stopping the test for some reason perhaps because of an error
    /**
     * Elapsed time for every timeout is measured from this value.
     */
    var startDate: Date? = null

    /**
     * shuttingDown and every intermediate state count as in progress; only notStarted, finished
     * and errorOccurred do not.
     */
    fun inProgress(): Boolean {
        return state !== CellNetworkTestState.notStarted && state !== CellNetworkTestState.finished &&
                state !== CellNetworkTestState.errorOccurred
    }

    /**
     * Resets the cell test fields but leaves carriers and carrierErrorMessage from an earlier
     * search. The version request is the first command, and its reply drives every later step
     * through receivedData.
     */
    fun startTest() {
        if (inProgress()) {
            Logger.warning("Tried to start cell network test, but a test is already in-progress.")
            return
        }
        Logger.info("Starting cellular network test...")
        // Resetting here makes the timeout count from this start, not from an earlier run.
        startDate = Date()
        server = null
        carrier = null
        signalStrength = null
        cellTestErrorMessage = null
        searchingForCarriers = false
        tryingToStop = false
        state = CellNetworkTestState.gettingDeviceVersion
        sendCommandPacket(CellNetworkTestState.gettingDeviceVersion.command)
        startTimer()
    }

    /**
     * Starts directly at GSM initialization and skips the version and server steps.
     * searchingForCarriers sends error messages to carrierErrorMessage and picks the carrier list
     * branch when the module reports ready.
     */
    fun startCarrierSearch() {
        if (inProgress()) {
            Logger.warning("Tried to start carrier search, but a test is already in-progress.")
            return
        }
        Logger.info("Starting carrier search...")
        // A fresh list for each search. receivedData appends to it with !!, so it must be non-null
        // before the carrier list reply arrives.
        carriers = ArrayList()
        startDate = Date()
        tryingToStop = false
        carrierErrorMessage = null
        searchingForCarriers = true
        tryingToStop = false
        state = CellNetworkTestState.initializingGSM
        sendCommandPacket(CellNetworkTestState.initializingGSM.command)
        startTimer()
    }

    /**
     * Called by checkForTimeouts. Sets errorOccurred, so receivedData returns early for every
     * later reply, including the reply to the shutdown command sent here.
     */
    fun stopTest(message: String?) {
        if (tryingToStop) {
            return
        }
        Logger.info("Trying to stop available carriers search...")
        // Both branches call setErrorMessage. The message is stored when it is non-null and at
        // least one of the two fields is still null, and setErrorMessage chooses which field gets
        // it.
        if (carrierErrorMessage == null && message != null) {
            setErrorMessage(message)
        } else if (cellTestErrorMessage == null && message != null) {
            setErrorMessage(message)
        }
        tryingToStop = true

        // Remove this manager from the receiver list of BLEService
        val removeIntent = Intent(baseContext, MeterBleService::class.java)
        removeIntent.action = MeterBleService.REMOVE_REQUESTS
        // The RECEIVER extra tells the service which queued requests to drop, matching the
        // receiver tag set in sendCommandPacket.
        removeIntent.putExtra("RECEIVER", PacketReceiver.CellNetworkTestManager.raw)
        startService(removeIntent)
        state = CellNetworkTestState.errorOccurred
        // The shutdown command is sent after the removal intent has been issued.
        sendCommandPacket(CellNetworkTestState.shuttingDown.command)
        // Ends the periodic checks, so checkForTimeouts is not called again for this run.
        stopTimer()
    }

    /**
     * The first check runs 5 s after start and then every 5 s on the Timer's thread. So a 25 s
     * limit is noticed 25 to 30 s after startDate.
     */
    fun startTimer() {
        Logger.verbose("Starting timeoutTimer in CellTestManager...")
        timeoutTimer = Timer()
        // Each timer runs on its own background thread, so checkForTimeouts and stopTest run off
        // the caller's thread.
        timeoutTimer!!.scheduleAtFixedRate(timerTask {
            checkForTimeouts()
        }, 5000, 5000)
    }

    fun stopTimer() {
        Logger.verbose("Stopping timeoutTimer in CellTestManager...")
        // Does nothing when no timer exists.
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

    /**
     * Integer division truncates to whole seconds. For example, 26 400 ms elapsed during a search
     * in initializingGSM gives 26, which is at least 25, so the init timeout message is used. At
     * 26 s in any other search state, nothing happens until 180.
     */
    fun checkForTimeouts() {
        if (startDate == null)
            return
        val seconds = Math.abs(startDate!!.time - Date().time) / 1000
        if (searchingForCarriers) {
            // The init limit is checked first. A search still initializing at 180 s therefore
            // reports the init timeout, not the total one.
            if ((state === CellNetworkTestState.initializingGSM) && seconds >= MAX_SECONDS_CARRIER_INIT) {
                Logger.info("Cellular module timed out while initializing. Stopping carrier search...")
                stopTest(baseContext.getString(R.string.carriers_Initialized_timed_out))
            } else if (seconds >= MAX_SECONDS_CARRIER_TOTAL) {
                Logger.info("Cellular module timed out. Stopping carrier search...")
                stopTest(baseContext.getString(R.string.carriers_Timed_out))
            }
        } else if (seconds >= MAX_SECONDS_CELL_TEST_TOTAL) {
            Logger.info("Cellular module timed out. Stopping cellular test...")
            stopTest(baseContext.getString(R.string.test_Timed_out))
        }
    }

    /**
     * The field is chosen by the current mode flag, not by which operation produced the message.
     */
    fun setErrorMessage(message: String) {
        if (searchingForCarriers) {
            carrierErrorMessage = message
        } else {
            cellTestErrorMessage = message
        }
    }

    /**
     * The caller has already advanced state when this is called. If bleBinder is null or packet
     * creation throws, the failure is only logged, no reply arrives, and only the timeout check
     * ends the run.
     */
    private fun sendCommandPacket(text: String) {
        if (bleBinder == null) {
            Logger.error("Could not send request packet in CellNetworkTestManager because activity was null")
            return
        }
        try {
            val dataPacket = PacketFactory.createAsciiCommandPacket(text)
            // The receiver tag lets the service route the reply back to receivedData and lets
            // REMOVE_REQUESTS find these requests.
            val packetRequest = PacketRequest(dataPacket, PacketType.asciiCommand, PacketReceiver.CellNetworkTestManager)
            this.bleBinder?.addRequest(packetRequest)
            sendActionToBleService(MeterBleService.ADD_REQUEST)
            sendActionToBleService(MeterBleService.SEND_PACKETS)
        } catch (e: Exception) {
            Logger.error("Could not create request packet in CellNetworkTestManager")
        }
    }

    fun sendActionToBleService(action: String) {
        val intent = Intent(baseContext, MeterBleService::class.java)
        intent.action = action
        startService(intent)
    }

    /**
     * The step is looked up from the request text because timer tasks can change state before a
     * reply arrives. For example, a reply to the GSM poll command always lands in the
     * pollingGSMStatus branch, whatever state holds at that moment.
     */
    fun receivedData(response: Packet, request: PacketRequest) {
        val responseAsCommand = response as? AsciiCommandPacket
        val requestAsCommand = request.packet as? AsciiCommandPacket
        if (requestAsCommand == null || responseAsCommand == null) {
            Logger.info("CellNetworkTestManager received packet that wasn't a command packet or we didn't receive that the state was expected.")
            return
        }
        // Removes the two-character sequence backslash plus r, not a carriage return, to form the
        // dictionary key.
        val commandText = requestAsCommand.text.replace("\\r", "")
        // Throws if the command text maps to no state, so every command sent must have an entry in
        // the dictionary.
        val previousState = CellNetworkTestStateHelper.dictionary[commandText]!!
        val responseText = responseAsCommand.text
        Logger.info("Request command: " + requestAsCommand.text + " Response text: " + responseText)

        if (state === CellNetworkTestState.errorOccurred) {
            Logger.info("Exiting cellular network test because an error occurred.")
            return
        }

        // Commands must be formatted in terms of previousState because state changes asynchronously
        if (previousState === CellNetworkTestState.gettingDeviceVersion) {
            Logger.verbose("Received device version. Requesting server information...")
            // Sets state to gettingTrait but sends the retrievingServer command, so the reply is
            // handled by the retrievingServer branch through the dictionary lookup.
            state = CellNetworkTestState.gettingTrait
            sendCommandPacket(CellNetworkTestState.retrievingServer.command)
        } else if (previousState === CellNetworkTestState.retrievingServer) {
            Logger.verbose("Received server information. Asking GSM module to initialize...")
            // The raw reply text is stored unchanged as the server.
            this.server = responseText
            state = CellNetworkTestState.initializingGSM
            sendCommandPacket(CellNetworkTestState.initializingGSM.command)
        } else if (previousState === CellNetworkTestState.initializingGSM) {
            Logger.verbose("Waiting 5 seconds to give the GSM module time to boot up.")
            // No need to wait if the module is already on
            val delay = if (responseText.uppercase() == "GSM ALREADY ON") 0L else 5000L
            // A new one-shot Timer runs the poll on its own thread.
            Timer().schedule(timerTask {
                Logger.verbose("Polling GSM Status...")
                state = CellNetworkTestState.pollingGSMStatus
                sendCommandPacket(CellNetworkTestState.pollingGSMStatus.command)
            }, delay)
        } else if (previousState === CellNetworkTestState.pollingGSMStatus) {
            // Polls again after 5 s and leaves state unchanged.
            if (responseText.uppercase() == "GSM ALREADY ON") {
                Logger.info("The logger sometimes returns the wrong message so we will poll again")
                Timer().schedule(timerTask {
                    sendCommandPacket(CellNetworkTestState.pollingGSMStatus.command)
                }, 5000)
                return
            }
            // Malformed text gives (-1, -1), which reaches the else branch below and is reported
            // as an unexpected error.
            val statusCodes = parseStatusCode(responseText)
            val status = statusCodes.first
            val code = statusCodes.second
            when (status) {
                0 -> if (code == 0) {
                    setErrorMessage(baseContext.getString(R.string.test_Error_cell_will_not_turn_on))
                    state = CellNetworkTestState.errorOccurred
                } else {
                    Logger.error("Unhandled cell module status ($status) and code ($code) received.")
                    setErrorMessage(baseContext.getString(R.string.test_Error_unexpected))
                    state = CellNetworkTestState.errorOccurred
                }
                1 -> {
                    // Codes 1 to 7 leave state unchanged. Codes 20 to 23 only move state forward,
                    // and in every case another poll follows.
                    if (1 <= code && 7 >= code) { // still initializing
                        Logger.info("Still initializing...")
                    } else if (code == 20) { // ready for network search
                        state = CellNetworkTestState.searchingForNetwork
                        Logger.verbose("Searching for cellular network...")
                    } else if (code == 21 || code == 22) { // ready for internet connection
                        // initializing
                        state = CellNetworkTestState.startingInternetConnection
                        Logger.verbose("Starting internet connection...")
                    } else if (code == 23) { // ready for cellular collection needs
                        state = CellNetworkTestState.collectingCellularInfo
                        Logger.verbose("Collecting cellular information...")
                    } else {
                        Logger.error("Unhandled cell module status " + status + " and code " + code + " received.")
                    }
                    // In the status 1 branch no path sets errorOccurred, so the module is polled
                    // again every 5 s until it reports another status or the timeout stops the
                    // run.
                    if (state !== CellNetworkTestState.errorOccurred) {
                        val pollTimer = Timer()
                        pollTimer.schedule(timerTask {
                            // Cancelling after firing ends this one-shot timer's background
                            // thread.
                            pollTimer.cancel()
                            sendCommandPacket(CellNetworkTestState.pollingGSMStatus.command)
                        }, 5000)
                    }
                }
                // Code 30 means the module is ready, and the mode flag chooses between the carrier
                // list and the carrier info command.
                2 -> if (code == 30) { // ready for carrier
                    if (searchingForCarriers) {
                        state = CellNetworkTestState.askingForCarriers
                        Logger.verbose("Cellular module is ready. Asking for available carriers...")
                        sendCommandPacket(CellNetworkTestState.askingForCarriers.command)
                    } else {
                        state = CellNetworkTestState.receivingCarrierInfo
                        Logger.verbose("Cellular module is ready. Asking for carrier information...")
                        sendCommandPacket(CellNetworkTestState.receivingCarrierInfo.command)
                    }
                } else {
                    Logger.error("Unhandled cell module status ($status) and code ($code) received.")
                    setErrorMessage(baseContext.getString(R.string.test_Error_unexpected))
                    state = CellNetworkTestState.errorOccurred
                }
                // Status 3 sets errorOccurred without a message, so the error log below reports
                // whatever message is already stored, or the unknown case.
                3 ->                     // ready for input
                    state = CellNetworkTestState.errorOccurred

                4 -> when (code) { // error (eg 62 = unable to find network)
                    60 -> {
                        state = CellNetworkTestState.errorOccurred
                        setErrorMessage(baseContext.getString(R.string.test_Error_init))
                    }
                    // Code 61 is not treated as final; state stays live so the SIM status reply
                    // can choose the message.
                    61 -> {
                        state = CellNetworkTestState.queryingSIMStatus
                        sendCommandPacket(CellNetworkTestState.queryingSIMStatus.command)
                        Logger.error("Error occurred because of the SIM. Querying for specific failure...")
                    }
                    62 -> {
                        state = CellNetworkTestState.errorOccurred
                        setErrorMessage(baseContext.getString(R.string.test_Failed_to_find_network))
                    }
                    63 -> {
                        state = CellNetworkTestState.errorOccurred
                        setErrorMessage(baseContext.getString(R.string.test_Error_IP))
                    }
                    64 -> {
                        state = CellNetworkTestState.errorOccurred
                        setErrorMessage(baseContext.getString(R.string.test_Error_unexpected))
                    }
                    else -> {
                        Logger.error("Unhandled cell module status ($status) and code ($code) received.")
                        state = CellNetworkTestState.errorOccurred
                        setErrorMessage(baseContext.getString(R.string.test_Error_unexpected))
                    }
                }
                5 -> {
                    setErrorMessage(baseContext.getString(R.string.test_Error_unexpected))
                    state = CellNetworkTestState.errorOccurred
                }
                else -> {
                    Logger.error("Unhandled cell module status ($status) and code ($code) received.")
                    setErrorMessage(baseContext.getString(R.string.test_Error_unexpected))
                    state = CellNetworkTestState.errorOccurred
                }
            }
        } else if (previousState === CellNetworkTestState.receivingCarrierInfo) {
            // The raw reply text is stored as the carrier.
            carrier = responseText
            state = CellNetworkTestState.receivingRSSI
            sendCommandPacket(CellNetworkTestState.receivingRSSI.command)
            Logger.verbose("Received carrier info. Asking for RSSI...")
        } else if (previousState === CellNetworkTestState.receivingRSSI) {
            // parseRSSI replaces signalStrength, so later parsing works on a fresh object.
            parseRSSI(responseText)
            this.state = CellNetworkTestState.sendingTestPackets
            sendCommandPacket(CellNetworkTestState.sendingTestPackets.command)
            Logger.verbose("Received RSSI. Sending test packets...")
        } else if (previousState === CellNetworkTestState.sendingTestPackets) {
            Logger.verbose("Waiting 5 seconds to poll status...")
            // The first status poll happens 5 s after the send command is acknowledged.
            Timer().schedule(timerTask {
                state = CellNetworkTestState.pollingTestPacketStatus
                sendCommandPacket(CellNetworkTestState.pollingTestPacketStatus.command)
                Logger.verbose("Polling test packet status...")
            }, 5000)
        } else if (previousState === CellNetworkTestState.pollingTestPacketStatus) {
            // A response containing "FINAL" means the test packets are done
            val finalResponse = responseText.uppercase()

            // "FINAL" anywhere in the uppercased reply ends the test. Any other reply leads to
            // another poll in 5 s with state unchanged.
            if (finalResponse.contains("FINAL")) {
                parseConnectionQuality(finalResponse)
                state = CellNetworkTestState.shuttingDown
                sendCommandPacket(CellNetworkTestState.shuttingDown.command)
                Logger.verbose("Cellular test successfully finished! Shutting down cellular module...")
            } else {
                Logger.verbose("Waiting 5 seconds to poll status...")
                Timer().schedule(timerTask {
                    sendCommandPacket(CellNetworkTestState.pollingTestPacketStatus.command)
                    Logger.verbose("Polling test packet status...")
                }, 5000)
            }
        } else if (previousState === CellNetworkTestState.queryingSIMStatus) {
            // The SIM query always ends in error, and the reply only chooses the message. For
            // example, "2" selects test_SIM_not_inserted, and text such as " 2" fails toIntOrNull
            // and gets test_SIM_error.
            state = CellNetworkTestState.errorOccurred

            // There will only be one number returned
            if (responseText.toIntOrNull() == null) {
                setErrorMessage(baseContext.getString(R.string.test_SIM_error))
            } else {
                val status = responseText.toIntOrNull()
                if (status == 0) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_module_communication))
                } else if (status == 1) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_ready))
                } else if (status == 2) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_not_inserted))
                } else if (status == 3) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_locked))
                } else if (status == 4) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_failure))
                } else if (status == 5) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_busy))
                } else if (status == 6) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_not_compatible))
                } else if (status == 7) {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_error))
                } else {
                    setErrorMessage(baseContext.getString(R.string.test_SIM_error))
                }
            }
        } else if (previousState === CellNetworkTestState.askingForCarriers) {
            val availableNetworks = responseText.uppercase()

            // These are exact matches after uppercasing, so extra text or spaces lead to parsing
            // as a carrier list.
            if (availableNetworks == "NO NETWORKS") {
                setErrorMessage(baseContext.getString(R.string.carriers_No_networks_detected))
                state = CellNetworkTestState.errorOccurred
            } else if (availableNetworks == "GSM ERROR") {
                setErrorMessage(baseContext.getString(R.string.carriers_Error_finding_networks))
                state = CellNetworkTestState.errorOccurred
            } else {
                // Splits on "),". For example, "(A),(B)" gives "(A" and "(B)", and each piece
                // becomes one Carrier.
                val array = responseText.split("),")
                if (array.isEmpty()) {
                    setErrorMessage(baseContext.getString(R.string.carriers_Error_finding_networks))
                    state = CellNetworkTestState.errorOccurred
                } else {
                    for (carrierText in array) {
                        this.carriers!!.add(Carrier(carrierText))
                    }
                    Logger.info("Successfully found ${array.size} carrier(s)!")
                    Logger.verbose("Turning off cellular module...")
                    state = CellNetworkTestState.shuttingDown
                    // The reply is routed by this text, so it must map to a state in
                    // CellNetworkTestStateHelper.dictionary like every other command.
                    sendCommandPacket(CellNetworkTestState.shuttingDown.command)
                }
            }
        } else if (previousState === CellNetworkTestState.shuttingDown) {
            val status = responseText.uppercase()

            // An OK reply leads to finished 5 s later unless an error was recorded. Without OK,
            // state stays shuttingDown.
            if (status.contains("OK")) {
                if (state !== CellNetworkTestState.errorOccurred) {
                    Timer().schedule(timerTask {
                        state = CellNetworkTestState.finished
                        Logger.verbose("Test finished and cellular module is off.")
                    }, 5000)
                }
            } else {
                Logger.warning("GSM had a problem shutting off.")
            }
        } else {
            Logger.warning("The previous response was not handled.")
        }
        // Skips a second shutdown command when the reply being handled is itself the shutdown
        // reply.
        val hasNotShutDown = previousState != CellNetworkTestState.shuttingDown
        if (state === CellNetworkTestState.errorOccurred && hasNotShutDown) {
            // An error raised in this call ends with a shutdown command, and the log then reports
            // the cell test message before the carrier message.
            sendCommandPacket(CellNetworkTestState.shuttingDown.command)
            if (cellTestErrorMessage != null) {
                Logger.error("Error occurred during cellular network test: $cellTestErrorMessage")
            } else if (carrierErrorMessage != null) {
                Logger.error("Error occurred during carrier search: $carrierErrorMessage")
            } else {
                Logger.error("Uknown error occurred during cellular network test")
            }
        }

        // The test has finished
        if (!inProgress() || state === CellNetworkTestState.shuttingDown) {
            stopTimer()
        }
    }

    /**
     * Splits on ":" and strips every non-digit from each part, and parses only when there are
     * exactly two parts. For example, "STATUS 1: CODE 20" gives (1, 20), "1:20:3" gives (-1, -1),
     * and a part with no digits gives -1 for that side.
     */
    fun parseStatusCode(text: String): Pair<Int, Int> {
        var statusCode = -1
        var errorCode = -1
        val statusCodes = text.split(":")
        val statusCodesString = statusCodes.map {
            val regex = Regex("""\D""") // \D matches all non-digits
            regex.replace(it, "")
        }
        if (statusCodesString.size == 2) {
            statusCode = statusCodesString[0].toIntOrNull() ?: -1
            if (statusCode == -1) {
                Logger.error("Could not parse GSM status from: $text")
            }
            errorCode = statusCodesString[1].toIntOrNull() ?: -1
            if (errorCode == -1) {
                Logger.error("Could not parse GSM code from: $text")
            }
        }
        return Pair(statusCode, errorCode)
    }

    /**
     * Parses only the text before the first "%". For example, "45%" gives 45, while " 45%" fails
     * because of the leading space; that failure is logged and RSSI keeps its default from
     * CellularStrength.
     */
    fun parseRSSI(text: String) {
        // A new object is created before parsing, so signalStrength is non-null even when parsing
        // fails.
        signalStrength = CellularStrength()
        val array = text.split("%")
        if (array.isNotEmpty()) {
            val numeric = array[0].toIntOrNull()
            if (numeric == null) {
                Logger.error("Could not parse RSSI from: $text")
            } else {
                signalStrength?.RSSI = numeric
            }
        }
    }

    /**
     * In the test flow this runs after parseRSSI, so signalStrength is set. A NACK reply resets it
     * through setToNone; otherwise all digits in the text are joined and stored, for example
     * "FINAL 4" gives 4.
     */
    fun parseConnectionQuality(text: String) {
        if (text.uppercase().contains("NACK")) {
            signalStrength?.setToNone()
        } else {
            val regex = Regex("""\D""") // \D matches all non-digits
            // Digits from separate numbers are joined, so "FINAL 1 2" gives 12.
            val digits: String = regex.replace(text, "")
            val numeric = digits.toIntOrNull()
            if (numeric == null) {
                Logger.error("Could not parse GSM status")
            } else {
                signalStrength?.attempt = numeric
            }
        }
    }
}
