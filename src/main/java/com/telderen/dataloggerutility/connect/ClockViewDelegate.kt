/*
 * Lets a ClockView owner veto new hour selections and receive selection changes.
 */
package com.telderen.dataloggerutility.connect

interface ClockViewDelegate {
    fun shouldAllowNewSelection(): Boolean
    public fun didUpdateSelection(isAM: Boolean, selections: List<Boolean>)
}
