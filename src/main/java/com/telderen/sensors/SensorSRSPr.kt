/*
 * Models the SRS-Pr sensor. It uses the same four-measurement layout as SensorSRSPi, but with
 * R-suffixed band types in place of the I-suffixed ones. The nested DecaMeasurement subclasses
 * convert raw values in decoded(), and init adds them to measurements in a fixed sequence. Mutable
 * identity fields begin as null.
 */
package com.telderen.sensors

class SensorSRSPr : Sensor() {

    class SI_532_R1 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        /**
         * Raw 65529, the configured max, decodes to 6.5529, and raw 0 decodes to 0.0.
         */
        override fun decoded(): Double = this.raw / 10000.0
    }

    class SI_570_R2 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        override fun decoded(): Double = this.raw / 10000.0
    }

    class SRS_ROTATION3 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        /**
         * Identity scaling, so raw 1 decodes to 1.0 and prints as 1 under "%.0f".
         */
        override fun decoded(): Double = this.raw / 1.0
    }

    class ALPHA_FOR_PRI4 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        override fun decoded(): Double = this.raw / 10000.0
    }

    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override val name: String = "SRS-Pr PRI Field Stop"
    override val shortName: String = "SRS-Pr"
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var metadata: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override val number: Int = 110
    override val category: SensorCategoryType = SensorCategoryType.SPECTRAL_REFLECTANCE
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    /**
     * Value 4 is the largest categoryOrder among the three spectral-reflectance sensors here.
     */
    override val categoryOrder: Int = 4

    init {
        // Entries are appended in this order, and each precision map key repeats its
        // baseTypeString.
        measurements.add(SI_532_R1(min = 0.0, max = 65529.0, precisions = mapOf("SI_532_R" to "%.4f"), baseTypeString = "SI_532_R"))
        measurements.add(SI_570_R2(min = 0.0, max = 65529.0, precisions = mapOf("SI_570_R" to "%.4f"), baseTypeString = "SI_570_R"))
        measurements.add(SRS_ROTATION3(min = 0.0, max = 2.0, precisions = mapOf("SRS_ROTATION" to "%.0f"), baseTypeString = "SRS_ROTATION"))
        measurements.add(ALPHA_FOR_PRI4(min = 1.0, max = 65529.0, precisions = mapOf("ALPHA_FOR_PRI" to "%.3f"), baseTypeString = "ALPHA_FOR_PRI"))
    }
}
