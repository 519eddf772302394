/*
 * Steps of a cell network test, each carrying a command string: most are device commands such as
 * "gsm -status", while the rest repeat the constant's own name.
 */
package com.telderen.dataloggerutility.manager

/**
 * Commands must stay distinct, since CellNetworkTestStateHelper keys a map on them and a duplicate
 * would overwrite the earlier entry.
 */
enum class CellNetworkTestState(val command: String = "")
{
    notStarted("notStarted"),
    gettingDeviceVersion("get -ver"),
    gettingTrait("get -trait"),
    turningOffDeviceDebug("set -debug 0"),
    turningOffGSMDebug("gsm -debug 0"),
    retrievingServer("get -server"),
    initializingGSM("gsm -on"),
    pollingGSMStatus("gsm -status"),
    searchingForNetwork("searchingForNetwork"),
    startingInternetConnection("startingInternetConnection"),
    collectingCellularInfo("collectingCellularInfo"),
    ready("ready"),
    shuttingDown("gsm -off"),
    errorOccurred("errorOccurred"),
    receivingCarrierInfo("gsm -carrier"),
    receivingRSSI("gsm -rssi"),
    askingForCarriers("gsm -avail"),
    sendingTestPackets("gsm -testcall"),
    pollingTestPacketStatus("gsm -teststatus"),
    queryingSIMStatus("gsm -sim"),
    finished("finished")
}
