/*
 * Defines a single-measurement millivolt sensor that scales its raw reading, in tenths of counts,
 * by a fixed factor per count.
 */
package com.telderen.sensors

class Sensor03000MV : Sensor() {
    override val name: String = "Millivolt (0-3000 mV input)"
    override val shortName: String = "0-3000 MV"
    override val number: Int = 247
    override val category : SensorCategoryType = SensorCategoryType.MISCELLANEOUS
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder = 1
    override var status: Int? = null
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null

    class MILLIVOLT1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Example: raw 40950 gives 4095 counts, times 0.7480224609375, which is about 3063.2 mV.
         */
        override fun decoded():Double = (this.raw/10.0)*0.7480224609375;
    }

    override var measurements: ArrayList<DecaMeasurement> = arrayListOf<DecaMeasurement>()
    init {
        // The range 0 to 40950 matches tenths of a 12-bit count, as in the other millivolt
        // sensors.
        this.measurements.add(MILLIVOLT1(0.0,40950.0, mapOf("MILLIVOLT" to "%.1f"), "MILLIVOLT"))
    }
}
