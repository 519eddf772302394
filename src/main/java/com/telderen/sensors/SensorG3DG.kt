/*
 * Describes one drain-gauge sensor type to the shared Sensor framework: getters return fixed
 * identity and catalog values, and the init block fills measurements with four DecaMeasurement
 * subclasses in a fixed order (drainage, water temperature, conductivity, metadata). Each nested
 * subclass overrides only decoded() to turn its raw reading into a value, and passes its bounds,
 * format map and base key straight to DecaMeasurement. The nullable vars at the end start as null.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorG3DG : Sensor() {
    override val name: String
        get() = "G3 Drain Gauge"

    override val shortName: String
        get() = "G3DG"

    override val number: Int
        get() = 117

    override val category: SensorCategoryType
        get() = SensorCategoryType.DRAINAGE_AND_DEPTH

    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")

    override val categoryOrder: Int
        get() = 2

    override var metadata: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList<DecaMeasurement>()

    /**
     * The list keeps the order of these add calls, so each measurement's index follows it.
     */
    init {

        // Each format map pairs a key with a format string, and the last argument names one of
        // those keys; drainage is bounded at 800 rather than the 65529 used by the other three.
        measurements.add(
            MILLCUMULATIVEDRAINAGE1(
                0.0,
                800.0,
                mapOf(
                    "MILLCUMULATIVEDRAINAGE" to "%.0f",
                    "INCHCUMULATIVEDRAINAGE" to "%.2f"
                ),
                "MILLCUMULATIVEDRAINAGE"
            )
        )


        measurements.add(
            TEMPC_WATER2(
                0.0,
                65529.0,
                mapOf(
                    "TEMPC_WATER" to "%.1f",
                    "TEMPF_WATER" to "%.1f"
                ),
                "TEMPC_WATER"
            )
        )


        measurements.add(
            MILLIMOHS3(
                0.0,
                65529.0,
                mapOf("MILLIMOHS" to "%.3f"),
                "MILLIMOHS"
            )
        )


        measurements.add(
            META4(
                0.0,
                65529.0,
                mapOf("META" to "%.0f"),
                "META"
            )
        )
    }


    class MILLCUMULATIVEDRAINAGE1(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String

    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Offset by 20, then linear scaling: raw 520 gives 0.19992105782514308 × 500 ≈ 99.96, and
         * raw below 20 gives a negative result.
         */
        override fun decoded(): Double {
            return 0.19992105782514308 * (this.raw - 20.0)

        }

    }


    class TEMPC_WATER2(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String

    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Raw 7500 gives 25.0; raw 4000 gives -10.0.
         */
        override fun decoded(): Double {
            return (this.raw - 5000.0) / 100.0

        }

    }


    class MILLIMOHS3(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String

    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        /**
         * Raw is divided by 1000 before the power, so raw 2000 gives 10^2/1000 = 0.1 and raw 3000
         * gives 1.0.
         */
        override fun decoded(): Double {
            // Log-scaled value, forced to 0 when raw is not positive
            return (if (this.raw > 0) 1.0 else 0.0) * 10.0.pow(this.raw / 1000) / 1000.0

        }

    }


    class META4(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String

    ) : DecaMeasurement(min, max, precisions, baseTypeString) {

        override fun decoded(): Double {
            return this.raw

        }

    }


    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
}
