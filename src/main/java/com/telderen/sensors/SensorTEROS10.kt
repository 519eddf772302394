/*
 * Defines sensor type 238 with a single water-content measurement, whose decoded value is the raw
 * reading divided by ten and then multiplied by 1.0213. It sits in WATER_CONTENT at category order
 * 7 and sets em60MinimumFirmware to 1.12.0.
 */
package com.telderen.sensors

class SensorTEROS10: Sensor()  {

    override val name: String = "TEROS 10 Soil Moisture"
    override val shortName: String = "TEROS 10"
    override val number: Int = 238
    override var status: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val category: SensorCategoryType = SensorCategoryType.WATER_CONTENT
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.12.0")
    override val categoryOrder: Int = 7
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    /**
     * The bounds passed here are 13000.0 to 35000.0, not the 0.0 to 65529.0 used by the other
     * sensors in these files.
     */
    init {
        // Volumetric Water Content
        measurements.add(RAWVOLWATER(
            13000.0,
            35000.0,
            mapOf("RAWVOLWATER" to "%.1f", "VOLWATER" to "%.3f", "PERVOLWATER" to "%.1f", "IPF" to "%.2f"),
            "RAWVOLWATER"
        ))
    }

    class RAWVOLWATER(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Raw 20000 gives 2000.0 * 1.0213 = 2042.6.
            return ((raw / 10.0) * 1.0213)
        }
    }

}
