/*
 * Describes one spectral-reflectance sensor as a Sensor subclass. Four nested DecaMeasurement
 * types each turn the inherited raw value into a Double in decoded(), and init puts one instance
 * of each into measurements. Identity fields are constants, while firmware, serial number, port,
 * metadata, status and extra value start as null.
 */
package com.telderen.sensors

class SensorSRSNr : Sensor() {

    class SI_630_R1 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        /**
         * Scales raw down by 10000, so a raw value of 6500 decodes to 0.65 and the configured max
         * of 65529 becomes 6.5529.
         */
        override fun decoded(): Double = this.raw / 10000.0
    }

    class SI_800_R2 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        override fun decoded(): Double = this.raw / 10000.0
    }

    class SRS_ROTATION3 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        /**
         * Dividing by 1.0 leaves the value unscaled and only makes it a Double, so raw 2 stays
         * 2.0, which "%.0f" prints as 2.
         */
        override fun decoded(): Double = this.raw / 1.0
    }

    class ALPHA_FOR_NDVI4 : DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : super(min, max, precisions, baseTypeString)
        override fun decoded(): Double = this.raw / 10000.0
    }

    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override val name: String = "SRS-Nr NDVI Field Stop"
    override val shortName: String = "SRS-Nr"
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var metadata: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override val number: Int = 114
    override val category: SensorCategoryType = SensorCategoryType.SPECTRAL_REFLECTANCE
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    override val categoryOrder: Int = 2

    /**
     * Each precisions map is keyed by the same string as its baseTypeString, and the list keeps
     * this insertion order.
     */
    init {
        measurements.add(SI_630_R1(min = 0.0, max = 65529.0, precisions = mapOf("SI_630_R" to "%.4f"), baseTypeString = "SI_630_R"))
        measurements.add(SI_800_R2(min = 0.0, max = 65529.0, precisions = mapOf("SI_800_R" to "%.4f"), baseTypeString = "SI_800_R"))
        measurements.add(SRS_ROTATION3(min = 0.0, max = 2.0, precisions = mapOf("SRS_ROTATION" to "%.0f"), baseTypeString = "SRS_ROTATION"))
        // Unlike the other three entries, this one has min 1.0 instead of 0.0, and its format
        // keeps three decimals.
        measurements.add(ALPHA_FOR_NDVI4(min = 1.0, max = 65529.0, precisions = mapOf("ALPHA_FOR_NDVI" to "%.3f"), baseTypeString = "ALPHA_FOR_NDVI"))
    }
}
