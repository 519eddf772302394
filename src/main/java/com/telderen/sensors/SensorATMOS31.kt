/*
 * Defines a precipitation and conductivity sensor type as a subclass of Sensor. Five nested
 * DecaMeasurement subclasses each override decoded() to turn the raw reading into a value with
 * their own formula. The init block adds them to measurements in a fixed order, with bounds,
 * format strings and a base key. Identity fields are fixed values, and the per-device fields start
 * as null.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorATMOS31 : Sensor() {
    override val name = "ATMOS 31 Precipitation/EC"
    override val shortName = "ATMOS 31"
    override val number = 89
    class MILLRAIN(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Divides by 235, so raw 470 decodes to 2.0.
         */
        override fun decoded(): Double = raw / 235.0
    }
    /**
     * Worked values: raw 3000 gives 10^3 / 1000 = 1.0, and raw 1000 gives 10 / 1000 = 0.01.
     */
    class MILLIMOHS(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        // Log-scaled raw value; a raw value of zero or less decodes to 0
        override fun decoded(): Double = ((if (raw > 0.0) 1.0 else 0.0) * 10.0.pow(raw / 1000.0))/1000.0
    }
    class ACCELEROMETER_X(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Same formula as in SensorATMOS22: raw 0, 900 and 1800 decode to -90.0, 0.0 and 90.0.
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

    class MAXRAINRATE(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Scales by 100 and then multiplies by 60: raw 150 decodes to 1.5 * 60 = 90.0.
         */
        override fun decoded(): Double = raw / 100.0 * 60.0
    }
    override val category = SensorCategoryType.NOT_LISTED

    /**
     * The minimum firmware differs from SensorATMOS22's value of 1.9.0.
     */
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")

    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var serialNumber: String? = null


    override var extraValue: Int? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override val categoryOrder: Int = 6

    /**
     * The element type is inferred as DecaMeasurement, so all five nested classes fit in the list.
     */
    override var measurements =  ArrayList<DecaMeasurement>()

    /**
     * Relies on measurements being initialized above, because Kotlin runs initializers and init
     * blocks in source order.
     */
    init {
        this.measurements.add(
            MILLRAIN(
                0.0,
                65529.0,
                mapOf("MILLRAIN" to "%.2f", "INCHRAIN" to "%.4f"),
                "MILLRAIN"
            )
        )
        // The max of 32767.0 is lower than the 65529.0 used for the other non-accelerometer
        // entries.
        this.measurements.add(
            MILLIMOHS(
                0.0,
                32767.0,
                mapOf("MILLIMOHS" to "%.3f"),
                "MILLIMOHS"
            )
        )
        this.measurements.add(
            ACCELEROMETER_X(
                0.0,
                1800.0,
                mapOf("ACCELEROMETER_X" to "%.1f"),
                "ACCELEROMETER_X"
            )
        )
        this.measurements.add(
            ACCELEROMETER_Y(
                0.0,
                1800.0,
                mapOf("ACCELEROMETER_Y" to "%.1f"),
                "ACCELEROMETER_Y"
            )
        )
        // MAXRAINRATE_IN is formatted with four decimals, like INCHRAIN, while the base key keeps
        // two.
        this.measurements.add(
            MAXRAINRATE(
                0.0,
                65529.0,
                mapOf("MAXRAINRATE" to "%.2f", "MAXRAINRATE_IN" to "%.4f"),
                "MAXRAINRATE"
            )
        )
    }
}
