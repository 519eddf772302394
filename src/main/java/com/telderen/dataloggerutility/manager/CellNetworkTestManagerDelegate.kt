/*
 * Callback through which an implementer receives CellNetworkTestState updates.
 */
package com.telderen.dataloggerutility.manager

interface CellNetworkTestManagerDelegate
{
    fun didUpdateState(state: CellNetworkTestState)
}
