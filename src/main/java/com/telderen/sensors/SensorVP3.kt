/*
 * Defines sensor number 112 in the ENVIRONMENTAL category, with two measurements added in init in
 * a fixed order whose decoded() methods scale the raw reading; each maps output names to format
 * patterns, keyed first by its base type, and the nullable per-unit fields start null until set.
 */
package com.telderen.sensors

class SensorVP3 : Sensor() {
    override val name        = "VP-3 Humidity/Temp"
    override val shortName   = "VP-3"
    override val number      = 112
    override val category    = SensorCategoryType.ENVIRONMENTAL

    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 6

    override var status      : Int?           = null
    override var metadata    : Int?           = null
    override var extraValue  : Int?           = null
    override var sensorFirmware : VersionNumber? = null
    override var serialNumber: String?        = null
    override var portNumber  : Int?           = null
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    class TEMPC_AIR1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Subtracts an offset of 5000 and then divides by 100, so raw 7500 gives 25.0 and raw
            // 4000 gives -10.0.
            return (raw - 5000.0)/100.0
        }
    }

    class VP2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Divides by 1000, so raw 2340 gives 2.34.
            return raw/1000.0
        }
    }

    init {
        measurements.add(TEMPC_AIR1(0.0, 65529.0, mapOf(Pair("TEMPC_AIR", "%.1f"), Pair("TEMPF_AIR", "%.1f")), "TEMPC_AIR"))
        measurements.add(VP2(0.0, 65529.0, mapOf(Pair("VP", "%.2f"), Pair("RELHUMID", "%.2f"), Pair("PERRELHUMID", "%.0f"), Pair("WATERACT", "%.2f"), Pair("TEMPC_DEW", "%.2f"), Pair("TEMPF_DEW", "%.2f")), "VP"))
    }
}
