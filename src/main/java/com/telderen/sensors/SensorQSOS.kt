/*
 * Describes a single-measurement environmental sensor laid out like the solar radiation sensor:
 * constant identity fields, nullable runtime fields set from outside, and one PAR measurement
 * registered at construction.
 */
package com.telderen.sensors

@OptIn(ExperimentalUnsignedTypes::class)
class SensorQSOS : Sensor() {

    override var measurements = arrayListOf<DecaMeasurement>()
    override val name = "QSO-S PAR Photon Flux"
    override val shortName = "QSO-S"
    override val number: Int = 245
    override val category = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 10
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null

    override var status: Int? = null
    override var metadata: Int? = null

    // PAR
    class PAR(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * Uses the same linear scale as the solar radiation decoder, 0.18310546875 per raw count,
         * so raw 1000 decodes to 183.10546875.
         */
        override fun decoded(): Double = this.raw / 10 * (1.5 / 4096 * 1000) * 5
    }

    init {
        this.measurements.add(PAR(0.0, 27310.0, mapOf("PAR" to "%.0f"), "PAR"))
    }
}
