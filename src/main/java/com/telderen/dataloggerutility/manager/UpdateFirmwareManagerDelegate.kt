/*
 * Receives each UpdateFirmwareManager state change as it is assigned.
 */
package com.telderen.dataloggerutility.manager

interface UpdateFirmwareManagerDelegate {
    fun didUpdateState(state: UpdateFirmwareState)
}
