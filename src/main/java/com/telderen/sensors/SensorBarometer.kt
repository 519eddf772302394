/*
 * Describes a barometer as a Sensor subclass with two nested DecaMeasurement types whose decoded()
 * scales the raw reading. Each type is listed once in measurements with its bounds and format
 * strings.
 */
package com.telderen.sensors

class SensorBarometer(

) : Sensor() {
    override val name = "Barometer"
    override val shortName = "Barometer"
    override val number = 134
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 4
    /**
     * Uses two implied decimal places, so raw 10132 decodes to 101.32.
     */
    class REFERENCE_KPA1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 100.0
        }
    }
    /**
     * The 5000 offset allows negative results: raw 7250 gives 22.5 and raw 3000 gives -20.0.
     */
    class TEMPC_LOGGER2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return (raw - 5000) / 100.0
        }
    }
    override var measurements: ArrayList<DecaMeasurement> = arrayListOf<DecaMeasurement>(
        REFERENCE_KPA1(
            0.0, 65529.0,
            mapOf(
                "REFERENCE_KPA" to "%.2f",
            ), "REFERENCE_KPA"
        ),
        TEMPC_LOGGER2(
            0.0, 65529.0,
            mapOf(
                "TEMPC_LOGGER" to "%.1f",
                "TEMPF_LOGGER" to "%.1f",
            ), "TEMPC_LOGGER",
        ),
    )
    /**
     * These nullable fields start as null, and this class never assigns them.
     */
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var portNumber: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var metadata: Int? = null
}
