/*
 * Describes an environmental sensor model that needs minimum firmware 1.12.0. The init block
 * appends air-temperature, vapour-pressure and pressure measurements to measurements in that
 * order, and each nested class overrides decoded() with its own fixed scaling of the inherited raw
 * value. The vapour-pressure measurement carries six format keys, its own key included.
 */
package com.telderen.sensors

class SensorATMOS14 : Sensor() {


    override var extraValue: Int? = null
    override var metadata: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override val name = "ATMOS 14 Humidity/Temp/Barometer"
    override val shortName = "ATMOS 14"
    override val number = 0x7B
    override val category = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware = VersionNumber("1.12.0")
    override val categoryOrder = 8
    override var measurements = arrayListOf<DecaMeasurement>()

    class TEMPC_AIR(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Uses the same offset scheme as the soil temperatures, so raw 7350 gives 23.5.
            return (raw-5000)/100.0
        }
    }

    class VP(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Thousandths: raw 1850 decodes to 1.85.
            return raw/1000.0
        }
    }

    class ATMOS_KPA(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Hundredths: raw 10130 decodes to 101.3.
            return raw/100.0
        }
    }

    init {

        var thisMeasurement: DecaMeasurement = TEMPC_AIR(0.0, 65529.0,
            mapOf(
                "TEMPC_AIR" to "%.1f",
                "TEMPF_AIR" to "%.1f"
            ),
            "TEMPC_AIR"
        )
        measurements.add(thisMeasurement)

        // The other five keys get format strings only in this class; their values are not computed
        // here.
        thisMeasurement = VP(0.0, 65529.0,
            mapOf(
                "VP" to "%.2f",
                "RELHUMID" to "%.2f",
                "PERRELHUMID" to "%.0f",
                "WATERACT" to "%.2f",
                "TEMPC_DEW" to "%.2f",
                "TEMPF_DEW" to "%.2f"
            ),
            "VP"
        )
        measurements.add(thisMeasurement)

        // Single-key map, so this measurement has one output format.
        thisMeasurement = ATMOS_KPA(0.0, 65529.0,
            mapOf(
                "ATMOS_KPA" to "%.2f"
            ),
            "ATMOS_KPA"
        )
        measurements.add(thisMeasurement)

    }

}
