/*
 * Describes one flow sensor type: fixed identity values, plus two measurements built in init whose
 * decoded() turns a raw reading into a display value. FLOW_COUNT passes through unchanged, while
 * MAXFLOWRATE is scaled by 60.
 */
package com.telderen.sensors

class SensorGenericFlow : Sensor() {
    override val name = "Generic Flow Meter"
    override val shortName = "Generic Flow"
    override val number = 183
    override val category = SensorCategoryType.WATER_FLOW
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 5

    /**
     * Must be declared before init, because Kotlin runs property initializers and init blocks in
     * source order. If it were moved below init, the add calls would reach an uninitialised list.
     */
    override var measurements = ArrayList<DecaMeasurement>()
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var metadata: Int? = null

    init {
        var measurement: DecaMeasurement = FLOW_COUNT1(
            0.0,
            32767.0,
            mapOf("FLOW_COUNT" to "%.0f"),
            "FLOW_COUNT"
        )
        // The list keeps insertion order, so FLOW_COUNT sits at index 0 and MAXFLOWRATE at index
        // 1.
        measurements.add(measurement)
        measurement = MAXFLOWRATE2(
            0.0,
            32767.0,
            mapOf("MAXFLOWRATE" to "%.2f"),
            "MAXFLOWRATE"
        )
        measurements.add(measurement)
    }

    class FLOW_COUNT1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }

    class MAXFLOWRATE2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Example: a raw 2.5 decodes to 150.0, and a raw 0.0 stays 0.0.
            return raw * 60
        }
    }
}
