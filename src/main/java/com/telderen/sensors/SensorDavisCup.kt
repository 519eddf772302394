/*
 * Describes a wind sensor that reports three readings: direction, wind speed and gusts. Its init
 * block fills the measurements list in that order, so direction sits at index 0. Each nested class
 * turns the raw value into a reading through decoded().
 */
package com.telderen.sensors

class SensorDavisCup : Sensor() {
    override val name : String = "Davis Cup Anemometer"
    override val shortName : String = "Davis Cup"
    override val number : Int = 186
    override val category: SensorCategoryType = SensorCategoryType.ENVIRONMENTAL
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val em60MinimumFirmware : VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override val categoryOrder: Int = 13
    override var extraValue: Int? = null
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {
        // Direction is passed through unchanged, and the base class is given a range of 0 to 359.
        measurements.add(DIRECTION1(0.0,359.0, mapOf(Pair("DIRECTION","%.0f")),"DIRECTION"))
        // Speed and gust ranges run from 0 to Short.MAX_VALUE, which is 32767. Each precisions map
        // pairs the base type string and two further keys with a one-decimal format.
        measurements.add(WINDSPEEDMPS2(0.0,Short.MAX_VALUE.toDouble(), mapOf(Pair("WINDSPEEDMPS","%.1f"), Pair("WINDSPEEDKPH","%.1f"), Pair("WINDSPEEDMPH","%.1f")),"WINDSPEEDMPS"))
        measurements.add(WINDGUSTS3(0.0,Short.MAX_VALUE.toDouble(), mapOf(Pair("WINDGUSTS","%.1f"), Pair("WINDGUSTSKPH","%.1f"), Pair("WINDGUSTSMPH","%.1f") ),"WINDGUSTS"))
    }

    class DIRECTION1(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
            override fun decoded(): Double = raw
        }

    class WINDSPEEDMPS2(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Raw is in tenths, so a raw 125 decodes to 12.5, and gusts decode the same way.
         */
        override fun decoded(): Double = (raw / 10.0)
    }

    class WINDGUSTS3(
        min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String
    ) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double = (raw / 10.0)
    }
}
