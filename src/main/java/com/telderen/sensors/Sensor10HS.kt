/*
 * Describes one sensor model as a Sensor subclass: fixed identity values plus a single measurement
 * whose decoder scales the raw reading, built and appended to measurements by the init block when
 * an instance is constructed.
 */
package com.telderen.sensors

class Sensor10HS : Sensor() {

    override var extraValue: Int? = null
    override var metadata: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override val name = "10HS Soil Moisture"
    override val shortName = "10HS"
    override val number = 0xF9
    override val category = SensorCategoryType.WATER_CONTENT
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 2
    override var measurements = arrayListOf<DecaMeasurement>()


    class RAWVOLWATER(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Divides by ten then scales, so raw 5000 gives 500.0 × 1.0213 = 510.65.
            return (raw/10.0)*1.0213
        }
    }

    init {

        // Range 4300–17000; the last argument repeats one of the format map's keys.
        var thisMeasurement = RAWVOLWATER(4300.0, 17000.0,
            mapOf(
                "RAWVOLWATER" to "%.1f",
                "VOLWATER" to "%.3f",
                "PERVOLWATER" to "%.1f",
                "IPF" to "%.2f"
            ),
            "RAWVOLWATER"
        )
        measurements.add(thisMeasurement)

    }

}
