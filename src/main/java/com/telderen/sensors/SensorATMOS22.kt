/*
 * Defines an anemometer sensor type as a subclass of Sensor, with fixed identification values and
 * six measurement kinds. Each nested measurement class extends DecaMeasurement and overrides only
 * decoded(), which turns the inherited raw value into a physical value with its own offset and
 * scale. The init block fills measurements in a fixed order, and each entry gets min and max
 * bounds, format strings per output key, and a base type key that is always one of the map's keys.
 * The port, firmware, serial and status fields start as null.
 */
package com.telderen.sensors

class SensorATMOS22 : Sensor() {
    override val name       = "ATMOS 22 Ultrasonic Anemometer"
    override val shortName  = "ATMOS 22"
    override val number     = 92
    class DIRECTION(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Returns raw unchanged, so raw 270.0 decodes to 270.0.
         */
        override fun decoded(): Double = raw
    }
    class WINDSPEEDMPS(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Divides by 100, so raw 1234 decodes to 12.34; two decimals are kept by the %.2f formats
         * in init.
         */
        override fun decoded(): Double = raw / 100.0
    }
    class WINDGUSTS(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Uses the same scale as WINDSPEEDMPS, so gust and speed values compare directly: raw 250
         * decodes to 2.5.
         */
        override fun decoded(): Double = raw / 100.0
    }
    class TEMPC_ANEMOMETER(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Subtracts the offset before scaling: raw 7500 decodes to 25.0, and raw 4000 decodes to
         * -10.0, so any raw value below 5000 yields a negative result.
         */
        override fun decoded(): Double = (raw - 5000.0)/100.0
    }
    class ACCELEROMETER_X(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Centred on 900: raw 0 decodes to -90.0, raw 900 to 0.0 and raw 1800, the max given in
         * init, to 90.0.
         */
        override fun decoded(): Double = (raw - 900.0)/10.0
    }
    class ACCELEROMETER_Y(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double = (raw - 900.0)/10.0
    }
    override val category: SensorCategoryType = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.9.0")
    /**
     * These nullable fields start as null and nothing in this class assigns them, so readers must
     * handle null.
     */
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override val categoryOrder: Int = 12

    /**
     * Entries keep the order in which init adds them.
     */
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    /**
     * Must stay below the measurements declaration: Kotlin runs property initializers and init
     * blocks in source order, so moving this block above it would find the list still
     * uninitialized.
     */
    init {
        measurements.add(
            DIRECTION(
                0.0,
                359.0,
                mapOf("DIRECTION" to "%.0f"),
                "DIRECTION"
            )
        )
        // Besides the base key, the map lists KPH and MPH keys with two decimals each; no
        // conversion for them is defined here.
        measurements.add(
            WINDSPEEDMPS(
                0.0,
                65529.0,
                mapOf("WINDSPEEDMPS" to "%.2f", "WINDSPEEDKPH" to "%.2f", "WINDSPEEDMPH" to "%.2f"),
                "WINDSPEEDMPS"
            )
        )
        measurements.add(
            WINDGUSTS(
                0.0,
                65529.0,
                mapOf("WINDGUSTS" to "%.2f", "WINDGUSTSKPH" to "%.2f", "WINDGUSTSMPH" to "%.2f"),
                "WINDGUSTS"
            )
        )
        measurements.add(
            TEMPC_ANEMOMETER(
                0.0,
                65529.0,
                mapOf("TEMPC_ANEMOMETER" to "%.1f", "TEMPF_ANEMOMETER" to "%.1f"),
                "TEMPC_ANEMOMETER"
            )
        )
        measurements.add(
            ACCELEROMETER_X(
                0.0,
                1800.0,
                mapOf("ACCELEROMETER_X" to "%.1f"),
                "ACCELEROMETER_X"
            )
        )
        measurements.add(
            ACCELEROMETER_Y(
                0.0,
                1800.0,
                mapOf("ACCELEROMETER_Y" to "%.1f"),
                "ACCELEROMETER_Y"
            )
        )
    }
}
