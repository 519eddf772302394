package com.telderen.dataloggerutility.manager

enum class CellNetworkTestState(val command: String = "")
{
    notStarted("notStarted"),
    gettingDeviceVersion(),
    gettingTrait("get -trait"),
    turningOffDeviceDebug("set -debug 0"),
    turningOffGSMDebug("gsm -debug 0"),
    retrievingServer("get -server"),
    initializingGSM(),
    pollingGSMStatus("gsm -status"),
    searchingForNetwork("searchingForNetwork"),
    startingInternetConnection("startingInternetConnection"),
    collectingCellularInfo("collectingCellularInfo"),
    ready("ready"),
    shuttingDown(),
    errorOccurred("errorOccurred"),
    receivingCarrierInfo("gsm -carrier"),
    receivingRSSI(),
    askingForCarriers("gsm -avail"),
    sendingTestPackets("gsm -testcall"),
    pollingTestPacketStatus(),
    queryingSIMStatus(),
    finished("finished")
}
