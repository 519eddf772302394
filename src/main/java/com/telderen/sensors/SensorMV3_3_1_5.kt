/*
 * Defines a millivolt sensor type with one measurement. Its decoded() divides the raw count by ten
 * and multiplies by a fixed factor, and the result is shown with one decimal place.
 */
package com.telderen.sensors

//
// Millivolt (3/3/1.5)
//

class SensorMV3_3_1_5 : Sensor() {
    override var status: Int? = null
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    override val name = "Millivolt (3/3/1.5)"
    override val shortName = "MV 3/3/1.5"
    override val number = 240
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.9.0")
    override val categoryOrder  = 1


    /**
     * Raw values are accepted from 0 to 40950, so the largest decoded value is 4095 ×
     * 0.7480224609375 ≈ 3063.15.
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
         * Example: raw 1000 gives 100 × 0.7480224609375 ≈ 74.80.
         */
        override fun decoded(): Double = raw / 10.0 * 0.7480224609375
    }
}
