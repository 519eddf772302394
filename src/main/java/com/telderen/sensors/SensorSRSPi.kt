/*
 * Describes the SRS-Pi sensor with the same structure as the other sensor classes. Four nested
 * DecaMeasurement subclasses override decoded() to scale the inherited raw value, and init adds
 * one of each to measurements. Port, serial number, firmware, metadata, status and extra value
 * stay null until something outside this class assigns them.
 */
package com.telderen.sensors

class SensorSRSPi : Sensor() {

    class SI_532_I1 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        /**
         * For example, raw 1234 divided by 10000.0 gives 0.1234, which the "%.4f" precision shows
         * with all four digits.
         */
        override fun decoded(): Double = this.raw / 10000.0
    }

    class SI_570_I2 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        override fun decoded(): Double = this.raw / 10000.0
    }

    class SRS_ROTATION3 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        /**
         * The value is not scaled and is only widened to Double, so the 0 to 2 range set in init
         * holds as whole numbers.
         */
        override fun decoded(): Double = this.raw / 1.0
    }

    class ALPHA_FOR_PRI4 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        override fun decoded(): Double = this.raw / 10000.0
    }

    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override val name: String = "SRS-Pi PRI Hemispherical"
    override val shortName: String = "SRS-Pi"
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var metadata: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override val number: Int = 111
    override val category: SensorCategoryType = SensorCategoryType.SPECTRAL_REFLECTANCE
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    /**
     * This value of 3 sits between the categoryOrder values 2 and 4 of the other two
     * SPECTRAL_REFLECTANCE sensors shown.
     */
    override val categoryOrder: Int = 3

    init {
        measurements.add(SI_532_I1(min = 0.0, max = 65529.0, precisions = mapOf("SI_532_I" to "%.4f"), baseTypeString = "SI_532_I"))
        measurements.add(SI_570_I2(min = 0.0, max = 65529.0, precisions = mapOf("SI_570_I" to "%.4f"), baseTypeString = "SI_570_I"))
        measurements.add(SRS_ROTATION3(min = 0.0, max = 2.0, precisions = mapOf("SRS_ROTATION" to "%.0f"), baseTypeString = "SRS_ROTATION"))
        // Alpha entry with a lower bound of 1.0 and three decimals, compared with four decimals
        // for the two band entries above.
        measurements.add(ALPHA_FOR_PRI4(min = 1.0, max = 65529.0, precisions = mapOf("ALPHA_FOR_PRI" to "%.3f"), baseTypeString = "ALPHA_FOR_PRI"))
    }
}
