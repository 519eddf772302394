/*
 * Models the UMS T8 tensiometer in the water potential category with three measurements: pressure,
 * soil temperature and an error value. As in the TEROS classes, each nested DecaMeasurement
 * subclass overrides only decoded() to map raw onto a unit value. The init block fixes the order
 * of the list.
 */
package com.telderen.sensors

class SensorUMST8: Sensor() {
    override val name = "UMS T8 Tensiometer"
    override val shortName = "UMS T8"
    override val number = 69
    override val category = SensorCategoryType.WATER_POTENTIAL
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 5
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    /**
     * This must stay above init, because Kotlin initializes properties in declaration order and
     * init adds to this list.
     */
    override var measurements = ArrayList<DecaMeasurement>()

    init {
        // cbar * 100 + 10000
        measurements.add(
            KilopascalMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("KILOPASCAL" to "%.2f", "BAR" to "%.4f", "PF" to "%.4f"),
                baseTypeString = "KILOPASCAL"
            )
        )
        // degrees C * 100 + 5000
        measurements.add(
            TempcSoilMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("TEMPC_SOIL" to "%.1f", "TEMPF_SOIL" to "%.1f"),
                baseTypeString = "TEMPC_SOIL"
            )
        )
        measurements.add(
            ErrorMeasurement(
                minimumValue = 0.0,
                maximumValue = 65529.0,
                precisions = mapOf("ERROR" to "%.0f"),
                baseTypeString = "ERROR"
            )
        )
    }

    class KilopascalMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Undoes cbar * 100 + 10000; one centibar equals one kilopascal, so no extra factor is
            // needed. Raw 15000 gives 50.0, and raw 0 gives -100.0.
            return (raw - 10000) / 100f
        }
    }

    class TempcSoilMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Same formula as the TEROS soil temperature: raw 7500 gives 25.0 °C.
            return (raw - 5000) / 100f
        }
    }

    class ErrorMeasurement (
        minimumValue: Double,
        maximumValue: Double,
        precisions: Map<String, String>,
        baseTypeString: String,
    ) : DecaMeasurement(minimumValue, maximumValue, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Returns raw as is, and the ERROR pattern prints it with no decimals.
            return raw
        }
    }
}
