package com.telderen.dataloggerutility.connect

/**
 * An interface to communicate between a recycler view/adapter and a fragment to select a sensor.
 */
interface SelectSensorDelegate {
    /**
     * Called after the chosen sensor has already been stored in the device configuration.
     */
    fun sensorSelected()
}
