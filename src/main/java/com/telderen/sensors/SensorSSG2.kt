/*
 * Defines sensor type 73, which has eight measurement slots created in init in a fixed order: SWE,
 * body temperature, soil temperature, error, and then four load readings. Each slot is a nested
 * DecaMeasurement subclass. Its decoded() turns the base-class raw value into a reading, using its
 * own offset and scale. The precisions map given to each slot pairs output keys with format
 * strings. Status, port, serial and firmware start as null and are vars, so they can be filled in
 * after construction.
 */
package com.telderen.sensors

class SensorSSG2: Sensor()  {

    override val name: String = "SSG-2 Snow Measurement"
    override val shortName: String = "SSG-2"
    override val number: Int = 73
    override var status: Int? = null
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val category: SensorCategoryType = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int = 999
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    /**
     * The order of the add calls sets each measurement's index in the list. Every entry passes the
     * same bounds, 0.0 to 65529.0, to the base class.
     */
    init {
        val itemSWE = SWE(0.0, 65529.0, mapOf("SWE" to "%.1f"), "SWE")
        measurements.add(itemSWE)

        val itemBodyTempC = TEMPC_BODY(
            0.0,
            65529.0,
            mapOf("TEMPC_BODY" to "%.2f", "TEMPF_BODY" to "%.2f"),
            "TEMPC_BODY"
        )
        measurements.add(itemBodyTempC)

        val itemSoilTempC = TEMPC_SOIL(
            0.0,
            65529.0,
            mapOf("TEMPC_SOIL" to "%.2f", "TEMPF_SOIL" to "%.2f"),
            "TEMPC_SOIL"
        )
        measurements.add(itemSoilTempC)

        val itemError = ERROR(0.0, 65529.0, mapOf("ERROR" to "%.0f"), "ERROR")
        measurements.add(itemError)

        // The four LOAD_KG entries are added with identical arguments, so only their position in
        // the list (indexes 4 to 7) tells them apart.
        val itemLoadKg0 = LOAD_KG(0.0, 65529.0, mapOf("LOAD_KG" to "%.1f"), "LOAD_KG")
        measurements.add(itemLoadKg0)

        val itemLoadKg1 = LOAD_KG(0.0, 65529.0, mapOf("LOAD_KG" to "%.1f"), "LOAD_KG")
        measurements.add(itemLoadKg1)

        val itemLoadKg2 = LOAD_KG(0.0, 65529.0, mapOf("LOAD_KG" to "%.1f"), "LOAD_KG")
        measurements.add(itemLoadKg2)

        val itemLoadKg3 = LOAD_KG(0.0, 65529.0, mapOf("LOAD_KG" to "%.1f"), "LOAD_KG")
        measurements.add(itemLoadKg3)
    }

    class TEMPC_BODY(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Subtracts an offset of 5000 and divides by 100. For example, raw 7500 gives (7500 -
            // 5000) / 100 = 25.0, and raw 0 gives -50.0.
            return (this.raw - 5000.0) / 100.0
        }
    }

    class TEMPC_SOIL(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Uses the same offset and scale as the body temperature, so raw 3000 gives -20.0.
            return (this.raw - 5000.0) / 100.0
        }
    }

    class SWE(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Scales by a tenth with no offset, so raw 123 gives 12.3.
            return this.raw / 10.0
        }
    }

    class ERROR(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Passes raw through unchanged, which suits the %.0f format given to this slot in
            // init.
            return this.raw;
        }
    }

    class LOAD_KG(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

        override fun decoded(): Double {
            // Subtracts 100 before scaling, so raw 1100 gives 100.0 and any raw value below 100
            // gives a negative load.
            return (this.raw - 100.0) / 10.0
        }
    }
}
