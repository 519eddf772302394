/*
 * Defines sensor type 104 with two measurements, water content first and soil temperature second.
 * Each is decoded from the base-class raw value by a nested DecaMeasurement subclass. Both use
 * bounds of 0.0 to 65529.0, and their precisions maps pair output keys with format strings.
 */
package com.telderen.sensors

class SensorTEROS11: Sensor()  {

    override val name: String = "TEROS 11 Moisture/Temp"
    override val shortName: String = "TEROS 11"
    override val number: Int = 104
    override var status: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val category: SensorCategoryType = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int = 7
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    /**
     * These nested classes are separate from the same-named ones in SensorSSG2 and SensorTEROS10.
     * Soil temperature here is formatted with one decimal, not the two used in SensorSSG2.
     */
    init {
        // Volumetric Water Content
        measurements.add(RAWVOLWATER(0.0, 65529.0, mapOf("RAWVOLWATER" to "%.1f", "VOLWATER" to "%.3f", "PERVOLWATER" to "%.1f", "IPF" to "%.2f"), "RAWVOLWATER"))

        // Temperature
        measurements.add(TEMPC_SOIL(0.0, 65529.0, mapOf("TEMPC_SOIL" to "%.1f", "TEMPF_SOIL" to "%.1f"), "TEMPC_SOIL"))
    }

    class TEMPC_SOIL(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Raw 4000 gives (4000 - 5000) / 100 = -10.0.
            return (this.raw - 5000.0) / 100.0
        }
    }

    class RAWVOLWATER(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Only divides by ten, without the 1.0213 factor used in SensorTEROS10, so raw 1234
            // gives 123.4.
            return (this.raw / 10.0)
        }
    }

}
