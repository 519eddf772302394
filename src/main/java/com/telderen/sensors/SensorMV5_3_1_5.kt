/*
 * Defines a millivolt sensor type with a single measurement. It has the same structure as the
 * 3/3/1.5 type, but it uses a different number and a smaller multiplier in decoded().
 */
package com.telderen.sensors

//
// Millivolt (5/3/1.5)
//

class SensorMV5_3_1_5 : Sensor() {
    override var status: Int? = null
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    override val name = "Millivolt (5/3/1.5)"
    override val shortName = "MV 5/3/1.5"
    override val number = 239
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.9.0")
    override val categoryOrder  = 1


    /**
     * With raw bounds 0 to 40950, the largest decoded value is 4095 × 0.732421875 =
     * 2999.267578125.
     */
    init {
        measurements.add(MILLIVOLT1(min = 0.0, max = 40950.0,
            precisions = mapOf("MILLIVOLT" to "%.1f"),
            baseTypeString = "MILLIVOLT"))
    }

    class MILLIVOLT1(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    )
        :
        DecaMeasurement(
            min, max, precisions, baseTypeString
        )
    {
        /**
         * Example: raw 1000 becomes 100 and then 73.2421875, which is displayed as 73.2.
         */
        override fun decoded(): Double = raw / 10.0 * 0.732421875
    }
}
