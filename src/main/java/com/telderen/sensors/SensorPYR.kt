/*
 * Describes an environmental sensor with a single measurement. Its identity fields are constants.
 * Port, firmware, serial, extra value, status and metadata start as null and are set from outside.
 */
package com.telderen.sensors

@OptIn(ExperimentalUnsignedTypes::class)
class SensorPYR : Sensor() {

    override var measurements = arrayListOf<DecaMeasurement>()
    override val name = "PYR Solar Radiation"
    override val shortName = "PYR"
    override val number: Int = 250
    override val category = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 9
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null

    override var status: Int? = null
    override var metadata: Int? = null

    // SOLARRAD
    class SOLARRAD(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * raw is a Double, so each division keeps fractions. The net factor is
         * 0.18310546875 per raw count, so raw 4096 decodes to 750.0.
         */
        override fun decoded(): Double = this.raw / 10 * (1.5 / 4096 * 1000) * 5
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so measurements already
     * holds its empty list here. It has to stay declared above this block. The range 0 to 9560 and
     * the whole-number format are keyed by the same SOLARRAD string.
     */
    init {
        this.measurements.add(SOLARRAD(0.0, 9560.0, mapOf("SOLARRAD" to "%.0f"), "SOLARRAD"))
    }
}
