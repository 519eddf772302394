/*
 * Describes a pulse-counting sensor: identity values plus two measurements added in init. The
 * count is decoded as-is and the maximum rate as raw times 60. Reading measurements by index gives
 * the count at 0 and the rate at 1.
 */
package com.telderen.sensors

class SensorGenericPulse : Sensor() {
    override val name = "Pulse Counter"
    override val shortName = "Generic Pulse"
    override val number = 184
    override val category = SensorCategoryType.MISCELLANEOUS
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 3

    /**
     * Declared before init so the list exists when init adds to it.
     */
    override var measurements = ArrayList<DecaMeasurement>()
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var metadata: Int? = null

    init {
        var measurement: DecaMeasurement = PULSECOUNT1(
            0.0,
            32767.0,
            mapOf("PULSECOUNT" to "%.0f"),
            "PULSECOUNT"
        )
        measurements.add(measurement)
        // Formatted with one decimal, so a raw 0.5 decodes to 30.0 and shows as 30.0.
        measurement = MAXPULSERATE2(
            0.0,
            32767.0,
            mapOf("MAXPULSERATE" to "%.1f"),
            "MAXPULSERATE"
        )
        measurements.add(measurement)
    }

    class PULSECOUNT1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }

    class MAXPULSERATE2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // A raw 12.0 decodes to 720.0; zero stays zero and a negative raw stays negative.
            return raw * 60
        }
    }
}
