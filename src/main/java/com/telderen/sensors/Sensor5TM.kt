/*
 * Describes a two-measurement sensor model: the init block builds a water measurement and a
 * temperature measurement and appends them to measurements in that order. Each nested class
 * supplies only the decoded() conversion from the inherited raw value.
 */
package com.telderen.sensors

class Sensor5TM : Sensor() {


    override var extraValue: Int? = null
    override var metadata: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override val name = "5TM Moisture/Temp"
    override val shortName = "5TM"
    override val number = 0x78
    override val category = SensorCategoryType.WATER_CONTENT
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 3
    override var measurements = arrayListOf<DecaMeasurement>()

    class RAWVOLWATER(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Hundredths: raw 2500 decodes to 25.0.
            return raw/100.0
        }
    }

    class TEMPC_SOIL(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Subtracts a 5000 offset before scaling, so raw 4000 decodes to −10.0.
            return (raw-5000)/100.0
        }
    }

    init {

        // Both measurements share bounds 0–65529, and the variable is typed as the base class so
        // it can hold TEMPC_SOIL next.
        var thisMeasurement: DecaMeasurement = RAWVOLWATER(0.0, 65529.0,
            mapOf(
                "RAWVOLWATER" to "%.0f",
                "VOLWATER" to "%.3f",
                "PERVOLWATER" to "%.1f",
                "IPF" to "%.2f"
            ),
            "RAWVOLWATER"
        )
        measurements.add(thisMeasurement)

        thisMeasurement = TEMPC_SOIL(0.0, 65529.0,
            mapOf(
                "TEMPC_SOIL" to "%.1f",
                "TEMPF_SOIL" to "%.1f"
            ),
            "TEMPC_SOIL"
        )
        measurements.add(thisMeasurement)

    }

}
