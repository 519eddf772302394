/*
 * Describes sensor type 109, with the same three measurement classes, ranges, formats and list
 * order as the ES-2 definition, but its own name, number and categoryOrder 2. MILLIMOHS and
 * WEIGHTED_EC decode raw values with one log-scale formula, and TEMPC_WATER uses a linear offset.
 * The init block adds them to measurements in that declared order.
 */
package com.telderen.sensors

import kotlin.collections.mapOf
import kotlin.math.pow

class SensorES2F :Sensor(){
    class MILLIMOHS(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        // raw is log-scaled; non-positive raw values decode to zero
        override fun decoded(): Double {
            // Exponential decode: raw 2000 gives 10^2/1000 = 0.1 and raw 3000 gives 1.0. The gate
            // turns raw 0 into 0.0 instead of 0.001, so values just above zero sit near 0.001
            // while zero itself drops to 0.0.
            return (if (raw > 0.0) 1.0 else 0.0) * 10.0.pow(raw / 1000.0) / 1000.0
        }
    }

    class TEMPC_WATER(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Linear offset decode: raw 5000 maps to 0.0 and raw 4000 to -10.0.
         */
        override fun decoded(): Double { return (raw - 5000) / 100.0 }
    }

    class WEIGHTED_EC(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        // raw is log-scaled; non-positive raw values decode to zero
        override fun decoded(): Double {
            // The formula matches MILLIMOHS, yet each class has to be edited on its own.
            return (if (raw > 0.0) 1.0 else 0.0) * 10.0.pow(raw / 1000.0) / 1000.0
        }
    }

    override val name: String = "ES-2F FullStop EC/Temp"
    override val shortName: String = "ES-2F"
    override val number: Int = 109
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override val category: SensorCategoryType  = SensorCategoryType.ELECTRICAL_CONDUCTIVITY
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int = 2
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {
        var measurement: DecaMeasurement = MILLIMOHS(min = 0.0, max = 65529.0, precisions = mapOf("MILLIMOHS" to "%.3f"), baseTypeString = "MILLIMOHS")
        measurements.add(measurement)
        measurement = TEMPC_WATER(min = 0.0, max = 65529.0, precisions = mapOf("TEMPC_WATER" to "%.1f","TEMPF_WATER" to "%.1f"), baseTypeString = "TEMPC_WATER")
        measurements.add(measurement)
        measurement = WEIGHTED_EC(min = 0.0, max = 65529.0, precisions = mapOf("WEIGHTED_EC" to "%.3f"), baseTypeString = "WEIGHTED_EC")
        measurements.add(measurement)
    }
}
