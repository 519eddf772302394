/*
 * Reverse lookup from a command string back to its CellNetworkTestState, e.g. "gsm -rssi" gives
 * receivingRSSI and "ready" gives ready.
 */
package com.telderen.dataloggerutility.manager

object CellNetworkTestStateHelper
{
    // Filled once on first access, with one hand-written entry per constant, so a constant added
    // to CellNetworkTestState has no entry until one is added here. If two constants shared a
    // command, only the one listed later would be reachable. Keys must match exactly: get returns
    // null for an unknown string, and also for "gsm -rssi " with a trailing space. Because it is a
    // mutable HashMap, callers can still add or remove entries even though the property is a val.
    val dictionary: HashMap<String, CellNetworkTestState> =
        hashMapOf(
            CellNetworkTestState.notStarted.command to CellNetworkTestState.notStarted,
            CellNetworkTestState.gettingDeviceVersion.command to CellNetworkTestState.gettingDeviceVersion,
            CellNetworkTestState.gettingTrait.command to CellNetworkTestState.gettingTrait,
            CellNetworkTestState.turningOffDeviceDebug.command to CellNetworkTestState.turningOffDeviceDebug,
            CellNetworkTestState.turningOffGSMDebug.command to CellNetworkTestState.turningOffGSMDebug,
            CellNetworkTestState.retrievingServer.command to CellNetworkTestState.retrievingServer,
            CellNetworkTestState.initializingGSM.command to CellNetworkTestState.initializingGSM,
            CellNetworkTestState.pollingGSMStatus.command to CellNetworkTestState.pollingGSMStatus,
            CellNetworkTestState.searchingForNetwork.command to CellNetworkTestState.searchingForNetwork,
            CellNetworkTestState.startingInternetConnection.command to CellNetworkTestState.startingInternetConnection,
            CellNetworkTestState.collectingCellularInfo.command to CellNetworkTestState.collectingCellularInfo,
            CellNetworkTestState.ready.command to CellNetworkTestState.ready,
            CellNetworkTestState.shuttingDown.command to CellNetworkTestState.shuttingDown,
            CellNetworkTestState.errorOccurred.command to CellNetworkTestState.errorOccurred,
            CellNetworkTestState.receivingCarrierInfo.command to CellNetworkTestState.receivingCarrierInfo,
            CellNetworkTestState.receivingRSSI.command to CellNetworkTestState.receivingRSSI,
            CellNetworkTestState.askingForCarriers.command to CellNetworkTestState.askingForCarriers,
            CellNetworkTestState.sendingTestPackets.command to CellNetworkTestState.sendingTestPackets,
            CellNetworkTestState.pollingTestPacketStatus.command to CellNetworkTestState.pollingTestPacketStatus,
            CellNetworkTestState.queryingSIMStatus.command to CellNetworkTestState.queryingSIMStatus,
            CellNetworkTestState.finished.command to CellNetworkTestState.finished
        )
}
