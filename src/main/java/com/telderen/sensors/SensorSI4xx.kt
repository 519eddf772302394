/*
 * Describes a second radiometer model with one measurement that returns its raw reading unchanged.
 * The identity fields are fixed getters, while firmware, serial number, status, port and metadata
 * start null until something outside this class sets them.
 */
package com.telderen.sensors

class SensorSI4xx : Sensor() {
    override val name: String get() = "Apogee Infrared Radiometer"
    override val shortName: String get() = "SI-4xx"
    override val number: Int get() = 68
    override val category: SensorCategoryType get() = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int get() = 14
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null

    init {
        // The "%.0f" format shows the value with no decimal places.
        measurements.add(GENERIC(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
    }

    class GENERIC(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // No scaling is applied: a raw reading of 412.0 decodes to 412.0.
            return raw
        }
    }
}
