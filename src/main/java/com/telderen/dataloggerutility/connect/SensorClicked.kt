/*
 * Callback contract for reporting a clicked sensor by its list index.
 */
package com.telderen.dataloggerutility.connect

interface SensorClicked {
    fun onSensorIndexClicked(index:Int)
}
