/*
 * Registers a GS1 moisture sensor type with the shared Sensor framework: getters return fixed
 * identity and catalog values, and the init block adds a single RAWVOLWATER1 measurement. Its
 * decoded() rescales the raw reading linearly, and the nullable vars at the end start as null.
 */
package com.telderen.sensors

class SensorGS1 : Sensor() {
    override val name: String
        get() = "GS1 Soil and Media Moisture"

    override val shortName: String
        get() = "GS1"

    override val number: Int
        get() = 241

    override val category: SensorCategoryType
        get() = SensorCategoryType.WATER_CONTENT

    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")

    override val categoryOrder: Int
        get() = 5

    override var metadata: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList<DecaMeasurement>()

    init {

        // Bounds of 13000 to 35000 are narrower than the 0 to 65529 used by most other
        // measurements; four format keys share this one base key.
        measurements.add(
            RAWVOLWATER1(
                13000.0,
                35000.0,
                mapOf(
                    "RAWVOLWATER" to "%.1f",
                    "VOLWATER" to "%.3f",
                    "PERVOLWATER" to "%.1f",
                    "IPF" to "%.2f"
                ), "RAWVOLWATER"
            )
        )
    }


    class RAWVOLWATER1(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Raw 25000 gives 2500 × 1.0213 = 2553.25.
         */
        override fun decoded(): Double {
            return (this.raw / 10.0) * 1.0213

        }
    }


    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
}
