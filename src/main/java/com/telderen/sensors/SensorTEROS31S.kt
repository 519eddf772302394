/*
 * Models the TEROS 31 sensor on its SDI interface, with the same six measurements, bounds, format
 * patterns and decoding formulas as SensorTEROS31D; only name, shortName and number differ. The
 * init block fills the measurement list in a fixed order. Each nested DecaMeasurement subclass
 * overrides only decoded(), mapping the inherited raw value onto a unit value. The per-instance
 * fields start null, and nothing in this class assigns them.
 */
package com.telderen.sensors

class SensorTEROS31S: Sensor() {
    override val name = "TEROS 31 SDI Interface"
    override val shortName = "TEROS 31S"
    override val number = 90
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 99
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    /**
     * Kotlin runs initializers top to bottom, so this declaration must come before the init block
     * that adds to it.
     */
    override var measurements = ArrayList<DecaMeasurement>()

    init {
        // (KPa + 110) * 500
        measurements.add(
            KilopascalMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("KILOPASCAL" to "%.3f", "BAR" to "%.5f", "PF" to "%.5f"),
                baseTypeString = "KILOPASCAL"
            )
        )
        measurements.add(
            RawVolWaterMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("RAWVOLWATER" to "%.1f", "VOLWATER" to "%.3f", "PERVOLWATER" to "%.1f", "IPF" to "%.2f"),
                baseTypeString = "RAWVOLWATER"
            )
        )
        measurements.add(
            // degrees C * 100 + 5000
            TempcSoilMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("TEMPC_SOIL" to "%.1f", "TEMPF_SOIL" to "%.1f"),
                baseTypeString = "TEMPC_SOIL"
            )
        )
        measurements.add(
            MetaMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("META" to "%.0f"),
                baseTypeString = "META"
            )
        )
        // KPa * 500
        measurements.add(
            AbsoluteKpaMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("ABSOLUTE_KPA" to "%.3f"),
                baseTypeString = "ABSOLUTE_KPA"
            )
        )
        // KPa * 1000 - 50000
        measurements.add(
            ReferenceKpaMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("REFERENCE_KPA" to "%.3f"),
                baseTypeString = "REFERENCE_KPA"
            )
        )
    }

    /**
     * Scoped inside SensorTEROS31S, so it does not clash with the equally named class in
     * SensorTEROS31D.
     */
    class KilopascalMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Reverses (KPa + 110) * 500: raw 55000 decodes to 0 kPa, raw 0 to -110, and raw 65529
            // to 21.058. Dividing a Double by a Float widens the Float, and these constants are
            // exact in Float.
            return raw / 500f - 110f
        }
    }

    class RawVolWaterMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Only divides by ten: raw 2345 becomes 234.5.
            return raw / 10f
        }
    }

    class TempcSoilMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Reverses degrees C * 100 + 5000: raw 7500 decodes to 25.0 °C and raw 0 to -50.0.
            return (raw - 5000) / 100f
        }
    }

    class MetaMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Returns raw as stored, formatted with no decimals by the META pattern.
            return raw
        }
    }

    class AbsoluteKpaMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Reverses KPa * 500: raw 50000 decodes to 100.0 kPa.
            return raw / 500f
        }
    }

    class ReferenceKpaMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Reverses KPa * 1000 - 50000: raw 51300 decodes to 101.3 kPa and raw 65529 to
            // 115.529.
            return (raw + 50000) / 1000f
        }
    }
}
