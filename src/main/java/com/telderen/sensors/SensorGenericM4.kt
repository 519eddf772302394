/*
 * Describes a sensor type with four measurements, each reporting its raw value unchanged. The init
 * block fills the list in fixed order, GENERIC1 to GENERIC4. All four share the same range, the
 * "GENERIC" base type and a zero-decimal format, so they differ only by class and list position.
 */
package com.telderen.sensors

class SensorGenericM4 : Sensor() {
    override val name = "Generic M4"
    override val shortName = "Generic M4"
    override val number = 4
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 11

    /**
     * Declared above init because initializers and init blocks run top to bottom, and the list
     * must exist before the adds.
     */
    override var measurements = ArrayList<DecaMeasurement>()
    /**
     * These per-instance values start null, and nothing in this class assigns them.
     */
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var metadata: Int? = null

    init {
        // The one variable is reassigned for each measurement. Each add stores the object the
        // variable held at that moment, so reusing the variable leaves earlier entries intact.
        var measurement: DecaMeasurement = GENERIC1(
            0.0,
            65529.0,
            mapOf("GENERIC" to "%.0f"),
            "GENERIC"
        )
        measurements.add(measurement)
        measurement = GENERIC2(
            0.0,
            65529.0,
            mapOf("GENERIC" to "%.0f"),
            "GENERIC"
        )
        measurements.add(measurement)
        measurement = GENERIC3(
            0.0,
            65529.0,
            mapOf("GENERIC" to "%.0f"),
            "GENERIC"
        )
        measurements.add(measurement)
        measurement = GENERIC4(
            0.0,
            65529.0,
            mapOf("GENERIC" to "%.0f"),
            "GENERIC"
        )
        measurements.add(measurement)
    }

    class GENERIC1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Identity decode: a raw 1234.0 stays 1234.0, which the "%.0f" format would render as
         * 1234.
         */
        override fun decoded(): Double {
            return raw
        }
    }

    class GENERIC2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }

    class GENERIC3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }

    class GENERIC4(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }
}
