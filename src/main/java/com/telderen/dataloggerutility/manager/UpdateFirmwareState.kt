package com.telderen.dataloggerutility.manager

/**
 * States which the UpdateFirmwareManager reports to its delegate
 */
enum class UpdateFirmwareState {
    notStarted,
    preparingFirmwareFile,
    requestedUpdate,
    sendingPackets,
    lostConnectionBeforeAllPacketsSent,
    waitingForReboot,
    success,
    couldNotReconnect,
    firmwareNotUpdated,
    updateCouldNotStart,
    invalidFirmwareFile,
    timedOut
}
