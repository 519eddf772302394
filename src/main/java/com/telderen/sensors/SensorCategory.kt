/*
 * Groups sensors under one category type and keeps the list sorted by categoryOrder as sensors are
 * added.
 */
package com.telderen.sensors

class SensorCategory(val type: SensorCategoryType, val display: String) {
    var sensors = ArrayList<Sensor>()

    fun addSensor(newSensor : Sensor, ignoreType : Boolean = false) {
        if (ignoreType || newSensor.category == type) {
            for ((index, sensor) in sensors.withIndex()) {
                // Inserts before the first larger order, so sensors with equal orders stay in
                // arrival order.
                if (newSensor.categoryOrder < sensor.categoryOrder) {
                    sensors.add(index, newSensor)
                    return
                }
            }

            sensors.add(newSensor)
        }
    }
}
