/*
 * Describes a rain gauge with two measurements, an amount and a maximum rate, added in that order
 * in init. Both nested classes scale the raw count by 0.2, and the rate also multiplies by 60.
 */
package com.telderen.sensors

class SensorECRN100 : Sensor() {
    override val name : String = "ECRN-100 Precipitation"
    override val shortName: String = "ECRN-100"
    override val number : Int = 187
    override val category: SensorCategoryType = SensorCategoryType.ENVIRONMENTAL
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val em60MinimumFirmware : VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override val categoryOrder: Int = 4
    override var extraValue: Int? = null
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {
        // Both ranges run from 0 to 32767. The amount's base key formats with no decimals and its
        // second key with two.
        measurements.add(MILLRAIN1(0.0,Short.MAX_VALUE.toDouble(), mapOf(Pair("MILLRAIN","%.0f"), Pair("INCHRAIN","%.2f")),"MILLRAIN"))
        measurements.add(MAXRAINRATE2(0.0,Short.MAX_VALUE.toDouble(),mapOf(Pair("MAXRAINRATE","%.0f"), Pair("MAXRAINRATE_IN","%.2f")),"MAXRAINRATE"))
    }
    class MILLRAIN1(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Each raw unit counts as 0.2, so a raw 15 decodes to 3.0.
         */
        override fun decoded(): Double = (raw * 0.2)
    }
    class MAXRAINRATE2(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Multiplies by 60 on top of the 0.2 step, so a raw 3 gives 3 * 0.2 * 60 = 36.0.
         */
        override fun decoded(): Double = (raw * 0.2 * 60)
    }
}
