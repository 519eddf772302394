/*
 * Models the TEROS 31 sensor on its DDI interface: fixed identity values, per-instance fields that
 * start null, and six measurements added in the init block. Each measurement is a nested
 * DecaMeasurement subclass that overrides only decoded(), turning the inherited raw value into a
 * unit value with a fixed linear formula. The constructor arguments carry the bounds, Java format
 * patterns keyed by unit name, and the base unit key, which is always the first key of the map.
 * The list keeps the order of the add calls.
 */
package com.telderen.sensors

class SensorTEROS31D: Sensor() {
    override val name = "TEROS 31 DDI Interface"
    override val shortName = "TEROS 31D"
    override val number = 97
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
     * Must stay declared above the init block, since Kotlin runs initializers in declaration order
     * and init adds to this list.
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
     * Being nested, this is a separate type from the same-named classes in SensorTEROS31S and
     * SensorUMST8.
     */
    class KilopascalMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Inverts the (KPa + 110) * 500 encoding: raw 55000 gives 0 kPa, raw 0 gives -110, and
            // raw 65529 gives 131.058 - 110 = 21.058. The Float constants are exact whole numbers
            // widened to Double, so no precision is lost.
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
            // Scales by one tenth with no offset, so raw 2345 gives 234.5.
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
            // Undoes degrees C * 100 + 5000, subtracting before dividing: raw 7500 gives 25.0 °C
            // and raw 0 gives -50.0.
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
            // Passes raw through unchanged; the META pattern prints it with no decimals.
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
            // Inverts KPa * 500 with no offset, so raw 50000 gives 100.0 kPa.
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
            // Inverts KPa * 1000 - 50000: raw 51300 gives 101300 / 1000 = 101.3 kPa, and raw 0
            // gives 50.0.
            return (raw + 50000) / 1000f
        }
    }
}
