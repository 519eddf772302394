/*
 * Describes a spectral reflectance model with four measurements. Two readings are divided by
 * 10000, a rotation value is passed through unscaled, and an alpha value is also divided by 10000.
 * Each measurement class only overrides decoded(), while range and format come from the arguments
 * given in init. The list order follows the add calls.
 */
package com.telderen.sensors

class SensorSRSNi: Sensor() {
    override val name: String get() = "SRS-Ni NDVI Hemispherical"
    override val shortName: String get() = "SRS-Ni"
    override val number: Int get() = 115
    override val category: SensorCategoryType get() = SensorCategoryType.SPECTRAL_REFLECTANCE
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int get() = 1
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null

    init {
        measurements.add(SI_630_I(0.0, 65529.0, mapOf("SI_630_I" to "%.4f"), "SI_630_I"))
        measurements.add(SI_800_I(0.0, 65529.0, mapOf("SI_800_I" to "%.4f"), "SI_800_I"))
        // This range is narrower than the others, with min 0.0 and max 2.0, and the value is
        // formatted with no decimals.
        measurements.add(SRS_ROTATION(0.0, 2.0, mapOf("SRS_ROTATION" to "%.0f"), "SRS_ROTATION"))
        // The minimum passed to the base class is 1.0 rather than 0.0. The format keeps three
        // decimals, even though decoding scales by four digits.
        measurements.add(ALPHA_FOR_NDVI(1.0, 65529.0, mapOf("ALPHA_FOR_NDVI" to "%.3f"), "ALPHA_FOR_NDVI"))
    }


    class SI_630_I(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Worked example: a raw value of 6300 decodes to 0.63, which "%.4f" shows as 0.6300.
            return raw / 10000.0
        }
    }

    class SI_800_I(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Uses the same divide-by-10000 scale as SI_630_I.
            return raw / 10000.0
        }
    }

    class SRS_ROTATION(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // No scaling is applied: a raw of 1.0 decodes to 1.0.
            return raw
        }
    }

    class ALPHA_FOR_NDVI(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        public override fun decoded(): Double {
            // Worked example: a raw value of 15000 decodes to 1.5, which "%.3f" shows as 1.500.
            return raw  / 10000.0
        }
    }
}
