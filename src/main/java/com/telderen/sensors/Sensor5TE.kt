/*
 * Describes a three-measurement sensor model: the init block builds a volumetric-water, a
 * soil-temperature and a bulk-EC measurement and appends them to measurements in that order, so
 * list index follows that order. Each nested class only overrides decoded() to turn the inherited
 * raw value into a scaled number, while the constructor arguments give bounds, per-output format
 * strings and the key of the decoded value.
 */
package com.telderen.sensors

import kotlin.math.pow

class Sensor5TE : Sensor() {


    override var extraValue: Int? = null
    override var metadata: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var status: Int? = null
    override val name = "5TE Moisture/Temp/EC"
    override val shortName = "5TE"
    override val number = 0x7A
    override val category = SensorCategoryType.WATER_CONTENT
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 4
    override var measurements = arrayListOf<DecaMeasurement>()

    class RAWVOLWATER(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Hundredths: raw 1234 decodes to 12.34.
            return raw/100.0
        }
    }

    class TEMPC_SOIL(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Subtracts a 5000 offset, then takes hundredths, so raw 7500 gives 25.0 and raw 3000
            // gives −20.0.
            return (raw-5000)/100.0
        }
    }

    class SOIL_EC_BULK(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Non-positive raw readings decode to zero
            return (if(raw > 0) 1.0 else 0.0) * 10.0.pow(raw/1000) / 1000.0
        }
    }

    init {

        // Declared as DecaMeasurement so the same variable can be reassigned to the other nested
        // types below.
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

        thisMeasurement = SOIL_EC_BULK(0.0, 65529.0,
            mapOf(
                "SOIL_EC_BULK" to "%.2f",
                "SOIL_EC_SAT_EXT" to "%.2f",
                "SOIL_EC_PORE_WATER" to "%.2f"
            ),
            "SOIL_EC_BULK"
        )
        measurements.add(thisMeasurement)

    }

}
