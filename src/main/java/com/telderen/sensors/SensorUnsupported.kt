/*
 * Defines sensor number 2 in the NOT_LISTED category, with one measurement that passes its raw
 * value through unchanged; the nullable per-unit fields start null and are set after construction.
 */
package com.telderen.sensors

class SensorUnsupported : Sensor() {
    override val name        = "Unsupported Sensor"
    override val shortName   = "Unsupported"
    override val number      = 2
    override val category    = SensorCategoryType.NOT_LISTED

    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 2

    override var status      : Int?           = null
    override var metadata    : Int?           = null
    override var extraValue  : Int?           = null
    override var sensorFirmware : VersionNumber? = null
    override var serialNumber: String?        = null
    override var portNumber  : Int?           = null
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    class GENERIC1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        // No scaling is applied: a raw 1234.0 decodes to 1234.0 and prints as "1234" under the
        // %.0f pattern.
        override fun decoded(): Double {
            return raw
        }
    }

    init {
        // Only entry; its format map is keyed by the base type.
        measurements.add(GENERIC1(0.0, 65529.0, mapOf(Pair("GENERIC", "%.0f")), "GENERIC"))
    }
}
