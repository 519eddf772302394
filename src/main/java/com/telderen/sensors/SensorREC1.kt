/*
 * Describes an environmental sensor with four measurements. Construction appends them in a fixed
 * order: rainfall, temperature, conductivity and maximum rain rate. Each subclass converts the raw
 * value in its own decoded().
 */
package com.telderen.sensors

import kotlin.math.pow

@OptIn(ExperimentalUnsignedTypes::class)
class SensorREC1 : Sensor() {

    override var measurements = arrayListOf<DecaMeasurement>()
    override val name = "REC-1 Precipitation/EC"
    override val shortName = "REC-1"
    override val number: Int = 94
    override val category = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 5
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null

    override var status: Int? = null
    override var metadata: Int? = null

    // MILLRAIN
    class MILLRAIN(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * Divides by 235 and keeps fractions, so raw 470 decodes to 2.0. MAXRAINRATE uses the same
         * divisor.
         */
        override fun decoded(): Double = this.raw / 235
    }

    // TEMPC
    class TEMPC(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * Subtracts an offset of 5000 before scaling, so raw 7250 gives 22.5 and any raw below
         * 5000 gives a negative value.
         */
        override fun decoded(): Double = (this.raw - 5000) / 100
    }

    // MILLIMHOS
    class MILLIMOHS(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        /**
         * The result grows exponentially with raw: raw 3000 gives 10^3 / 1000 = 1.0. The
         * conditional factor forces raw 0 or below to 0.0 instead of 10^0 / 1000 = 0.001.
         */
        override fun decoded(): Double = 10.0.pow((this.raw / 1000)) * (if (this.raw > 0) 1.0 else 0.0) / 1000
    }

    // MAXRAINRATE
    class MAXRAINRATE(minimum: Double, maximum: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(
        minimum, maximum, precisions, baseTypeString) {
        override fun decoded(): Double = this.raw / 235
    }

    init {
        // Each precisions map gives one format string per key. The base type string matches the
        // first key, and a second key such as INCHRAIN carries its own format.
        this.measurements.add(MILLRAIN(0.0, 65529.0, mapOf("MILLRAIN" to "%.2f", "INCHRAIN" to "%.4f"), "MILLRAIN"))
        this.measurements.add(TEMPC(0.0, 65529.0, mapOf("TEMPC" to "%.1f", "TEMPF" to "%.1f"), "TEMPC"))
        this.measurements.add(MILLIMOHS(0.0, 65529.0, mapOf("MILLIMOHS" to "%.3f"), "MILLIMOHS"))
        this.measurements.add(MAXRAINRATE(0.0, 65529.0, mapOf("MAXRAINRATE" to "%.2f", "MAXRAINRATE_IN" to "%.4f"), "MAXRAINRATE"))
    }
}
