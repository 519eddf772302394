/*
 * Describes one sensor model through fixed identity values and a list of two measurements. Each
 * measurement decodes its raw reading by subtracting an offset of 5000 and dividing by 100. The
 * init block adds target first and body second, so anything that reads measurements by position
 * sees that order.
 */
package com.telderen.sensors

class SensorSI4H1 : Sensor() {
    override val name: String get() = "SI-4H1 Infrared Radiometer"
    override val shortName: String get() = "SI-4H1"
    override val number: Int get() = 67
    override val category: SensorCategoryType get() = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int get() = 5
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null

    init {
        // The precisions map here has two keys, and both use two decimal places.
        measurements.add(TEMPC_TARGET(0.0, 65529.0, mapOf("TEMPC_TARGET" to "%.2f", "TEMPF_TARGET" to "%.2f"), "TEMPC_TARGET"))
        measurements.add(TEMPC_BODY(0.0, 65529.0, mapOf("TEMPC_BODY" to "%.2f", "TEMPF_BODY" to "%.2f"), "TEMPC_BODY"))
    }

    class TEMPC_TARGET(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Worked example: a raw reading of 7550 gives (7550 - 5000) / 100 = 25.5, and a raw of
            // 0 gives -50.0, so any raw below 5000 decodes negative.
            return (raw - 5000.0) / 100.0
        }
    }

    class TEMPC_BODY(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Same offset and scale as the target measurement, so a raw of 5000 decodes to 0.0.
            return (raw - 5000.0) / 100.0
        }
    }
}
