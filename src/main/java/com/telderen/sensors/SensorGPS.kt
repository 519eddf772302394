/*
 * Registers a GPS pseudo sensor with the shared Sensor framework: getters return fixed identity
 * and catalog values, and the init block adds five DecaMeasurement subclasses in order. Four of
 * the nested subclasses return raw unchanged from decoded(), and GENERIC5 alone divides by 1000.
 * The nullable vars at the end start as null.
 */
package com.telderen.sensors

class SensorGPS : Sensor() {
    override val name: String
        get() = "GPS Psuedo sensor"

    override val shortName: String
        get() = "GPS"

    override val number: Int
        get() = 135

    override val category: SensorCategoryType
        get() = SensorCategoryType.NOT_LISTED

    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")

    override val categoryOrder: Int
        get() = 9

    override var metadata: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList<DecaMeasurement>()

    init {

        // SECONDS passes through unscaled, bounded 0 to 65529.
        measurements.add(SECONDS1(0.0, 65529.0, mapOf("SECONDS" to "%.0f"), "SECONDS"))


        // GENERIC2, GENERIC3 and GENERIC4 share the base key "GENERIC" and differ only in their
        // max bounds of 7, 5 and 32, so only their position in the list tells them apart.
        measurements.add(GENERIC2(0.0, 7.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))


        measurements.add(GENERIC3(0.0, 5.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))


        measurements.add(GENERIC4(0.0, 32.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))


        measurements.add(GENERIC5(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
    }


    class SECONDS1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {

        override fun decoded(): Double {
            return this.raw

        }

    }


    class GENERIC2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {

        override fun decoded(): Double {
            return this.raw

        }

    }


    class GENERIC3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {

        override fun decoded(): Double {
            return this.raw

        }

    }


    class GENERIC4(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {

        override fun decoded(): Double {
            return this.raw

        }

    }


    class GENERIC5(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :
        DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Raw is a Double, so the division keeps the fraction: raw 12345 gives 12.345.
         */
        override fun decoded(): Double {
            return this.raw / 1000

        }

    }


    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
}
