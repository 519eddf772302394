/*
 * Describes a soil moisture sensor with a single measurement, added at construction. Its nested
 * class scales the raw reading by a tenth.
 */
package com.telderen.sensors

class SensorEC5 : Sensor() {
    override val name : String = "EC-5 Soil Moisture"
    override val shortName : String = "EC-5"
    override val number : Int = 252
    override val category: SensorCategoryType = SensorCategoryType.WATER_CONTENT
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val em60MinimumFirmware : VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override val categoryOrder: Int = 1
    override var extraValue: Int? = null
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {
        // The base class is given a range of 2900 to 14250. This one measurement carries four
        // formats, keyed by the base type and three further names, with one to three decimals.
        measurements.add(RAWVOLWATER1(2900.0,14250.0, mapOf(Pair("RAWVOLWATER","%.1f"), Pair("VOLWATER","%.3f"), Pair("PERVOLWATER","%.1f"), Pair("IPF","%.2f")),"RAWVOLWATER"))
    }

    class RAWVOLWATER1(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * A raw value of 7500 decodes to 750.0, and the bounds 2900 and 14250 map to 290.0 and
         * 1425.0.
         */
        override fun decoded(): Double = (raw / 10.0)
    }
}
