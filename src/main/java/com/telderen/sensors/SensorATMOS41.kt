/*
 * Describes one multi-reading weather sensor as a Sensor subclass. It holds fixed identity and
 * ordering values and fourteen nested DecaMeasurement subclasses, each of which turns a raw
 * reading into a scaled Double through decoded(). A measurements list holds one instance of each,
 * with its bounds, per-unit format strings and base type string. The nullable fields at the end
 * start as null.
 */
package com.telderen.sensors

class SensorATMOS41(

) : Sensor() {
    override val name = "ATMOS 41 All-in-one Weather Station"
    override val shortName = "ATMOS 41"
    override val number = 93
    override val category = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 15
    /**
     * decoded() divides the inherited raw value by 10, so raw 8005 yields 800.5. Raw is already a
     * Double, since the pass-through classes below return it directly.
     */
    class SOLARRAD1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 10.0
        }
    }
    /**
     * Divides raw by 235, so raw 470 yields 2.0. MAXRAINRATE13 uses the same divisor.
     */
    class MILLRAIN2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 235.0
        }
    }
    /**
     * LIGHTNING_COUNT3, LIGHTNING_KM4 and DIRECTION5 return raw unchanged, so their stored and
     * decoded values are equal.
     */
    class LIGHTNING_COUNT3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }
    class LIGHTNING_KM4(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }
    class DIRECTION5(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw
        }
    }
    /**
     * Uses two implied decimal places, so raw 1234 decodes to 12.34. WINDGUSTS7 and ATMOS_KPA10
     * share this divisor, so raw 10132 there gives 101.32.
     */
    class WINDSPEEDMPS6(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 100.0
        }
    }
    class WINDGUSTS7(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 100.0
        }
    }
    /**
     * Subtracting the 5000 offset before dividing by 100 lets temperatures below zero decode from
     * non-negative raw values: raw 7250 gives 22.5 and raw 4000 gives -10.0. TEMPC_RH_SENSOR14
     * uses the identical formula.
     */
    class TEMPC_AIR8(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return (raw - 5000) / 100.0
        }
    }
    /**
     * Uses three implied decimal places, so raw 1500 decodes to 1.5.
     */
    class VP9(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 1000.0
        }
    }
    class ATMOS_KPA10(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 100.0
        }
    }
    /**
     * The 900 offset centres the scale: raw 900 decodes to 0.0, and the 0 and 1800 bounds given
     * for this entry in measurements decode to -90.0 and 90.0. ACCELEROMETER_Y12 uses the same
     * formula and bounds.
     */
    class ACCELEROMETER_X11(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return (raw - 900) / 10.0
        }
    }
    class ACCELEROMETER_Y12(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return (raw - 900) / 10.0
        }
    }
    class MAXRAINRATE13(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return raw / 235.0
        }
    }
    class TEMPC_RH_SENSOR14(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return (raw - 5000) / 100.0
        }
    }
    /**
     * Holds one entry per nested class, in the order of their numeric suffixes. Each entry takes
     * min, max, a map from output key to a printf-style format string, and a base type string.
     * Every base type string is also the first key of its own map, so keep the two in step when
     * renaming or adding an entry. DIRECTION5 is bounded to 0..359 and the two accelerometers to
     * 0..1800; all other entries use 0..65529.
     */
    override var measurements: ArrayList<DecaMeasurement> = arrayListOf<DecaMeasurement>(
        SOLARRAD1(
            0.0, 65529.0,
            mapOf(
                "SOLARRAD" to "%.0f",
            ), "SOLARRAD"
        ),
         MILLRAIN2(
            0.0, 65529.0,
            mapOf(
                "MILLRAIN" to "%.3f",
                "INCHRAIN" to "%.5f"
            ), "MILLRAIN"
        ),
        LIGHTNING_COUNT3(
            0.0, 65529.0,
            mapOf(
                "LIGHTNING_COUNT" to "%.0f",
            ), "LIGHTNING_COUNT"
        ),
        LIGHTNING_KM4(
            0.0, 65529.0,
            mapOf(
                "LIGHTNING_KM" to "%.0f",
                "LIGHTNING_MILES" to "%.0f"
            ), "LIGHTNING_KM"
        ),
        DIRECTION5(
            0.0, 359.0,
            mapOf(
                "DIRECTION" to "%.0f"
            ), "DIRECTION",
        ),
        WINDSPEEDMPS6(
            0.0, 65529.0,
            mapOf(
                "WINDSPEEDMPS" to "%.2f",
                "WINDSPEEDKPH" to "%.2f",
                "WINDSPEEDMPH" to "%.2f"
            ), "WINDSPEEDMPS",
        ),
        WINDGUSTS7(
            0.0, 65529.0,
            mapOf(
                "WINDGUSTS" to "%.2f",
                "WINDGUSTSKPH" to "%.2f",
                "WINDGUSTSMPH" to "%.2f"
            ), "WINDGUSTS",
        ),
        TEMPC_AIR8(
            0.0, 65529.0,
            mapOf(
                "TEMPC_AIR" to "%.1f",
                "TEMPF_AIR" to "%.1f",
            ), "TEMPC_AIR",
        ),
        VP9(
            0.0, 65529.0,
            mapOf(
                "VP" to "%.2f",
                "RELHUMID" to "%.2f",
                "PERRELHUMID" to "%.0f",
                "WATERACT" to "%.2f",
            "TEMPC_DEW" to "%.2f",
            "TEMPF_DEW" to "%.2f",
            ), "VP",
        ),
        ATMOS_KPA10(
            0.0, 65529.0,
            mapOf(
                "ATMOS_KPA" to "%.2f",
            ), "ATMOS_KPA",
        ),
        ACCELEROMETER_X11(
            0.0, 1800.0,
            mapOf(
                "ACCELEROMETER_X" to "%.1f",
            ), "ACCELEROMETER_X",
        ),
        ACCELEROMETER_Y12(
            0.0, 1800.0,
            mapOf(
                "ACCELEROMETER_Y" to "%.1f",
            ), "ACCELEROMETER_Y",
        ),
        MAXRAINRATE13(
            0.0, 65529.0,
            mapOf(
                "MAXRAINRATE" to "%.2f",
                "MAXRAINRATE_IN" to "%.4f",
            ), "MAXRAINRATE",
        ),
        TEMPC_RH_SENSOR14(
            0.0, 65529.0,
            mapOf(
                "TEMPC_RH_SENSOR" to "%.1f",
                "TEMPF_RH_SENSOR" to "%.1f",
            ), "TEMPC_RH_SENSOR",
        ),
    )
    /**
     * These six fields are nullable and start as null; nothing in this class assigns them.
     */
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var portNumber: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var metadata: Int? = null
}
