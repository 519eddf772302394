/*
 * Registers a GS3 moisture, temperature and conductivity sensor type with the shared Sensor
 * framework. Getters return fixed identity and catalog values, and the init block adds three
 * DecaMeasurement subclasses in order: volumetric water, soil temperature and bulk conductivity.
 * Each nested subclass overrides only decoded(), and the nullable vars at the end start as null.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorGS3 : Sensor() {
    override val name: String
        get() = "GS3 Moisture/Temp/EC"

    override val shortName: String
        get() = "GS3"

    override val number: Int
        get() = 119

    override val category: SensorCategoryType
        get() = SensorCategoryType.WATER_CONTENT

    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")

    override val categoryOrder: Int
        get() = 6

    override var metadata: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList<DecaMeasurement>()

    init {

        // All three measurements use bounds 0 to 65529, and each names the first entry of its
        // format map as its base key.
        measurements.add(
            RAWVOLWATER1(
                0.0, 65529.0,
                mapOf(
                    "RAWVOLWATER" to "%.2f",
                    "VOLWATER" to "%.3f",
                    "PERVOLWATER" to "%.1f",
                    "IPF" to "%.2f"
                ),
                "RAWVOLWATER"
            )
        )


        measurements.add(
            TEMPC_SOIL2(
                0.0, 65529.0,
                mapOf(
                    "TEMPC_SOIL" to "%.1f",
                    "TEMPF_SOIL" to "%.1f"
                ),
                "TEMPC_SOIL"
            )
        )


        measurements.add(
            SOIL_EC_BULK3(
                0.0, 65529.0,
                mapOf(
                    "SOIL_EC_BULK" to "%.3f",
                    "SOIL_EC_SAT_EXT" to "%.3f",
                    "SOIL_EC_PORE_WATER" to "%.3f"
                ),
                "SOIL_EC_BULK"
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
         * Plain division by 100: raw 2500 gives 25.0.
         */
        override fun decoded(): Double {
            return this.raw / 100.0

        }

    }


    class TEMPC_SOIL2(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Same conversion as the water temperature in SensorG3DG: raw 7500 gives 25.0, and raw
         * 4000 gives -10.0.
         */
        override fun decoded(): Double {
            return (this.raw - 5000.0) / 100.0

        }

    }


    class SOIL_EC_BULK3(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Same formula as MILLIMOHS3 in SensorG3DG: raw 2000 gives 10^2/1000 = 0.1, and raw 0
         * gives 0.
         */
        override fun decoded(): Double {
            // Log-scaled value, forced to 0 when raw is not positive
            return (if (this.raw > 0) 1.0 else 0.0) * 10.0.pow(this.raw / 1000) / 1000.0

        }

    }


    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
}
