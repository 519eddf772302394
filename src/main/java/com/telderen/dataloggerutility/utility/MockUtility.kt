/*
 * Fills a Device with fixed sample values: storage figures, site details, sensors built by
 * SensorFactory, cellular settings, a finished cell-network test and a location. Repeated calls
 * write the same data each time, except for the firmware version, which depends on the device
 * name.
 */
package com.telderen.dataloggerutility.utility

import android.content.Context

import com.telderen.dataloggerutility.manager.CellNetworkTestState
import com.telderen.dataloggerutility.model.CellularSettings
import com.telderen.dataloggerutility.model.CellularStrength
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.Interval
import com.telderen.sensors.Sensor
import com.telderen.sensors.SensorBarometer
import com.telderen.sensors.SensorBattery
import com.telderen.sensors.SensorFactory
import com.telderen.sensors.SensorNoneSelected
import com.telderen.sensors.VersionNumber

import java.util.Date

import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

object MockUtility {

    fun setDataOn(device: Device, context: Context) {
        device.serialNumber = "ZL609342"
        device.measurementInterval = Interval(15, context)
        device.usedBytes = 10000
        device.totalBytes = 8000000
        device.intervalsLeft = 50000.0
        device.estimatedTimeLeft = "1.5 years"
        device.siteName = "Pullman Farm"
        device.cellularEnabled = true
            // Firmware is set only when the name contains North or South, and North is checked
            // first. Other devices keep their current version.
            if (device.name.contains("North") ) {
                device.firmwareVersion = VersionNumber("5.2.1")
            } else if (device.name.contains("South")) {
                device.firmwareVersion = VersionNumber("1.4.0")
            }

        // make some sensors
        var rawSensors = listOf(
                setOf(
                        Pair(122, listOf(3830.0, 7223.0, 3000.0)),
                        Pair(252, listOf(11542.0)),
                        Pair(249, listOf(15092.0)),
                        Pair(241, listOf(29116.0)),
                        Pair(93, listOf(100.0,5969.0,20.0,96.0,90.0,2682.0,2682.0,7223.0,1000.0,9354.0,900.0,900.0,235.0,7223.0))
                )
        )


        val sensors = arrayListOf<Sensor>()
        // These are stored in their own Device fields, not in the sensors list.
        val battery = SensorFactory.create(133, listOf(50.0, 3500.0)) as SensorBattery
        val barometer = SensorFactory.create(134, listOf(9354.0, 7223.0)) as SensorBarometer

        // A SensorNoneSelected placeholder comes first, ahead of the five sensors created from
        // rawSensors.
        sensors.add(SensorNoneSelected())
        rawSensors.forEach { it.forEach { sensors.add(SensorFactory.create(it.first, it.second))}}

        device.sensors = sensors
        device.battery = battery
        device.barometer = barometer
        device.cellularSettings = CellularSettings(Uint(21), "apn.example", "", "", Ushort(0), Ushort(0), Ubyte(0))
        // This overrides the true assigned earlier, so the device ends up with cellular disabled.
        device.cellularEnabled = false
        device.cellTestManager.carrier = "T-Mobile"
        device.cellTestManager.state = CellNetworkTestState.finished
        device.cellTestManager.server = "middleware.example"
        val testResult = CellularStrength()
        testResult.attempt = 1
        testResult.RSSI = 50
        device.cellTestManager.signalStrength = testResult
        device.cellTestManager.startDate = Date()
        device.lastUpdated = Date()
        device.latitude = 46.751299
        device.longitude  = -117.166115
        device.altitude = 500.0
    }
}
