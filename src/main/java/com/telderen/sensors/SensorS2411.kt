/*
 * Describes a four-channel sensor outside the listed categories that needs a higher
 * em60MinimumFirmware than the other sensors here. Construction registers two intensity channels,
 * an orientation and an alpha value, and each decodes its raw value in its own subclass.
 */
package com.telderen.sensors

@OptIn(ExperimentalUnsignedTypes::class)
class SensorS2411 : Sensor() {

    override var measurements = arrayListOf<DecaMeasurement>()
    override val name = "S2-411 Apogee NDVI Hemispherical"
    override val shortName = "S2-411"
    override val number: Int = 63
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.12.0")
    override val categoryOrder = 5
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null

    override var status: Int? = null
    override var metadata: Int? = null

    // SI_630_I
    class SI_630_I(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * Divides by 10000 and keeps fractions, so raw 6300 decodes to 0.63. SI_800_I and
         * ALPHA_FOR_NDVI use the same divisor.
         */
        override fun decoded(): Double = this.raw / 10000
    }

    // SI_800_I
    class SI_800_I(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        override fun decoded(): Double = this.raw / 10000
    }

    // SRS_ORIENTATION
    class SRS_ORIENTATION(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * Passes raw through unchanged. The range registered for it in init is 0 to 180.
         */
        override fun decoded(): Double = this.raw
    }

    // ALPHA_FOR_NDVI
    class ALPHA_FOR_NDVI(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        override fun decoded(): Double = this.raw / 10000
    }

    init {
        this.measurements.add(SI_630_I(0.0, 65529.0, mapOf("SI_630_I" to "%.4f"), "SI_630_I"))
        this.measurements.add(SI_800_I(0.0, 65529.0, mapOf("SI_800_I" to "%.4f"), "SI_800_I"))
        this.measurements.add(SRS_ORIENTATION(0.0, 180.0, mapOf("SRS_ORIENTATION" to "%.0f"), "SRS_ORIENTATION"))
        // This is the only measurement in this file with a minimum of 1.0 rather than 0.0. Its
        // format keeps three decimals, while the two intensity channels keep four.
        this.measurements.add(ALPHA_FOR_NDVI(1.0, 65529.0, mapOf("ALPHA_FOR_NDVI" to "%.3f"), "ALPHA_FOR_NDVI"))
    }
}
