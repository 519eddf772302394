/*
 * Describes a second rain gauge built like the ECRN-100 one, with amount and maximum rate
 * measurements added in init in that order. Its decoders have no 0.2 step.
 */
package com.telderen.sensors

class SensorECRN50 : Sensor() {
    override val name : String = "ECRN-50 Precipitation"
    override val shortName: String = "ECRN-50"
    override val number : Int = 189
    override val category: SensorCategoryType = SensorCategoryType.ENVIRONMENTAL
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val em60MinimumFirmware : VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override val categoryOrder: Int = 3
    override var extraValue: Int? = null
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {

        // The ranges match the ECRN-100 ones: 0 to 32767 for both measurements.
        measurements.add(MILLRAIN1(0.0,Short.MAX_VALUE.toDouble(), mapOf(Pair("MILLRAIN","%.0f"), Pair("INCHRAIN","%.2f")),"MILLRAIN"))
        // The rate formats with one and three decimals, one decimal more than the ECRN-100 rate
        // uses.
        measurements.add(MAXRAINRATE2(0.0,Short.MAX_VALUE.toDouble(),mapOf(Pair("MAXRAINRATE","%.1f"),Pair("MAXRAINRATE_IN","%.3f")),"MAXRAINRATE"))
    }

    class MILLRAIN1(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * The raw amount passes through unscaled, so a raw 15 stays 15.0.
         */
        override fun decoded(): Double = raw
    }
    class MAXRAINRATE2(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * The rate is raw times 60, so a raw 2 decodes to 120.0.
         */
        override fun decoded(): Double = (raw * 1 * 60)
    }
}
