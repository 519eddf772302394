/*
 * Describes a net radiometer model with four measurements that all decode the same way, by
 * dividing the raw reading by 10. The init block adds them in a fixed order: shortwave incident,
 * shortwave reflected, longwave incident, longwave reflected. Each one gets a min of 0.0, a max of
 * 65529.0 and a one-decimal format. Here em60MinimumFirmware is 1.12.0, while the other models
 * shown use 1.0.0.
 */
package com.telderen.sensors

class SensorSN500: Sensor() {
    override val name: String get() = "SN-500 Apogee Net Radiometer"
    override val shortName: String get() = "SN-500"
    override val number: Int get() = 72
    override val category: SensorCategoryType get() = SensorCategoryType.ENVIRONMENTAL
    /**
     * This is a stored initializer rather than a getter, so one VersionNumber is built per
     * instance and then reused.
     */
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.12.0")
    override val categoryOrder: Int get() = 16
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null

    init {
        // The one-decimal format matches the single decimal digit that dividing by 10 produces.
        measurements.add(SOLAR_SW_INCIDENT(0.0, 65529.0, mapOf("SOLAR_SW_INCIDENT" to "%.1f"), "SOLAR_SW_INCIDENT"))
        measurements.add(SOLAR_SW_REFLECTED(0.0, 65529.0, mapOf("SOLAR_SW_REFLECTED" to "%.1f"), "SOLAR_SW_REFLECTED"))
        measurements.add(SOLAR_LW_INCIDENT(0.0, 65529.0, mapOf("SOLAR_LW_INCIDENT" to "%.1f"), "SOLAR_LW_INCIDENT"))
        measurements.add(SOLAR_LW_REFLECTED(0.0, 65529.0, mapOf("SOLAR_LW_REFLECTED" to "%.1f"), "SOLAR_LW_REFLECTED"))
    }

    class SOLAR_SW_INCIDENT(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Worked example: a raw value of 1234 decodes to 123.4.
            return raw / 10.0
        }
    }

    class SOLAR_SW_REFLECTED(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Uses the same divide-by-10 scaling as the incident shortwave value.
            return raw / 10.0
        }
    }

    class SOLAR_LW_INCIDENT(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Uses the same divide-by-10 scaling, so a raw of 50 decodes to 5.0.
            return raw / 10.0
        }
    }

    class SOLAR_LW_REFLECTED(min: Double, max: Double, precisions: Map<String,String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Uses the same divide-by-10 scaling as the other three measurements of this model.
            return raw / 10.0
        }
    }
}
