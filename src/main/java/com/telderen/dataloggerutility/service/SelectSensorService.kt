/*
 * Bound service that exposes the selectable sensors from SensorFactory and a nullable current
 * selection, both through the binder that onBind returns.
 */
package com.telderen.dataloggerutility.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.telderen.sensors.Sensor
import com.telderen.sensors.SensorFactory

internal class SelectSensorService : Service() {

    private val binder = SensorBinder()

    private var mSelectedSensor: Sensor?
    private val all : Array<Sensor>



    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    inner class SensorBinder : Binder() {
        val allSensors: Array<Sensor>
            get() = all

        var selectedSensor: Sensor?
            get() {
                return mSelectedSensor
            }
            set(newSensor) {
                mSelectedSensor = newSensor
            }
    }

    init {
        val sensors = SensorFactory.allSelectableSensors()
        // The selection starts as the sensor whose number is 0xFF, or stays null when no sensor
        // has that number.
        mSelectedSensor = sensors.firstOrNull { it.number == 0xFF }
        all  = sensors.toTypedArray()
    }
}
