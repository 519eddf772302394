/*
 * Describes an interface sensor carrying four readings added in init. SOLARRADI, SOLARRADR and
 * PPM_CO2 decode unchanged, while the TEMPC decode removes an offset and scales. Every measurement
 * gets the same 0 to 65529 range, and the list order SOLARRADI, SOLARRADR, TEMPC, PPM_CO2 is the
 * order consumers see.
 */
package com.telderen.sensors

class SensorLEV : Sensor() {
    override val name = "LEV Sensor Interface"
    override val shortName = "LEV"
    override val number = 70
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 4

    /**
     * Has to precede init, because Kotlin runs initializers and init in source order.
     */
    override var measurements = ArrayList<DecaMeasurement>()
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var metadata: Int? = null

    init {
        var measurement: DecaMeasurement = SOLARRADI1(
            0.0,
            65529.0,
            mapOf("SOLARRADI" to "%.0f"),
            "SOLARRADI"
        )
        measurements.add(measurement)
        measurement = SOLARRADR2(
            0.0,
            65529.0,
            mapOf("SOLARRADR" to "%.0f"),
            "SOLARRADR"
        )
        measurements.add(measurement)
        // Only TEMPC gets two precision entries, TEMPC and TEMPF, both with two decimals, while
        // its base type string stays TEMPC.
        measurement = TEMPC3(
            0.0,
            65529.0,
            mapOf("TEMPC" to "%.2f", "TEMPF" to "%.2f"),
            "TEMPC"
        )
        measurements.add(measurement)
        measurement = PPM_CO24(
            0.0,
            65529.0,
            mapOf("PPM_CO2" to "%.0f"),
            "PPM_CO2"
        )
        measurements.add(measurement)
    }

    class SOLARRADI1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }

    class SOLARRADR2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }

    class TEMPC3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Example: a raw 7350 gives (7350 - 5000) / 100 = 23.5, and a raw 4000 gives -10.0. raw is
         * a Double, so the division keeps the fraction.
         */
        override fun decoded(): Double {
            // raw carries a 5000 offset in hundredths of a degree
            return (raw - 5000) / 100
        }
    }

    class PPM_CO24(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }
}
