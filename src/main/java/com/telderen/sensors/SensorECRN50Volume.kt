/*
 * Describes sensor type 188 as a Sensor with two DecaMeasurement subclasses, each turning a raw
 * reading into a decoded value by fixed scaling. The init block builds the measurements list once
 * per instance, LRAIN first and MAXFLOWRATE second. Each gets a 0 to 32767 range and format
 * strings keyed by unit name, while the per-device fields start out null.
 */
package com.telderen.sensors

import kotlin.collections.mapOf

class SensorECRN50Volume : Sensor() {
    class LRAIN(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Linear scale: a raw of 200 decodes to 1.0.
         */
        override fun decoded(): Double { return raw * 0.005 }
    }

    class MAXFLOWRATE(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Multiplies by 300, then divides by 1000, so a raw of 100 decodes to 30.0.
         */
        override fun decoded(): Double { return raw * 5 * 60 / 1000.0 }
    }

    override val name: String = "ECRN-50 Volume"
    override val shortName: String = "ECRN-50 Volume"
    override val number: Int = 188
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override val category: SensorCategoryType  = SensorCategoryType.WATER_FLOW
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int = 1
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {
        var measurement: DecaMeasurement = LRAIN(min = 0.0, max = 32767.0, precisions = mapOf("LRAIN" to "%.3f","GRAIN" to "%.3f", "CUBICMETERS" to "%.6f", "CUBICFEET" to "%.4f"), baseTypeString = "LRAIN")
        measurements.add(measurement)
        measurement = MAXFLOWRATE(min = 0.0, max = 32767.0, precisions = mapOf("MAXFLOWRATE" to "%.2f"), baseTypeString = "MAXFLOWRATE")
        measurements.add(measurement)
    }
}
