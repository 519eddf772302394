/*
 * Defines one sensor type through fixed identity and category constants and a single measurement
 * registered at construction, whose decoded value is the raw reading itself.
 */
package com.telderen.sensors

class SensorLI190D : Sensor() {
    override var status: Int? = null
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    override val name = "LI-190D PAR Photon Flux"
    override val shortName = "LI-190D"
    override val number = 100
    override val category = SensorCategoryType.NOT_LISTED
    override val categoryOrder  = 2
    override val em60MinimumFirmware = VersionNumber("1.0.0")

    /**
     * After construction the list holds exactly one measurement, bounded to raw values 0 to 65529
     * and formatted as a whole number.
     */
    init {
        measurements.add(PAR1(min = 0.0, max = 65529.0,
            precisions = mapOf("PAR" to "%.0f"),
            baseTypeString = "PAR"))
    }

    class PAR1(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String) : DecaMeasurement(
            min, max, precisions, baseTypeString) {

        /**
         * No scaling is applied, so a raw reading of 1234 decodes to 1234.0.
         */
        override fun decoded(): Double = raw
    }
}
