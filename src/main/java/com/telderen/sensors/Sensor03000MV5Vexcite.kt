/*
 * Defines a single-measurement millivolt sensor for 5 V excitation that needs firmware 1.9.0 or
 * later and maps 4096 steps onto 3000 mV.
 */
package com.telderen.sensors

class Sensor03000MV5Vexcite : Sensor() {
    override val name: String = "Millivolt (5V Excitation)"
    override val shortName: String = "0-3000 MV 5V excite"
    override val number: Int = 243
    override val category : SensorCategoryType = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.9.0")
    override val categoryOrder = 1
    override var status: Int? = null
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null

    class MILLIVOLT1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Example: raw 40950 gives 4095 counts × 3000/4096 ≈ 2999.3 mV; raw 20480 gives 2048
         * counts, which is 1500 mV.
         */
        override fun decoded():Double = (this.raw/10.0)*(3000.0/4096.0);
    }

    override var measurements: ArrayList<DecaMeasurement> = arrayListOf<DecaMeasurement>()
    init {
        // Only one measurement, so process uses the generic conversion branch for it.
        this.measurements.add(MILLIVOLT1(0.0,40950.0, mapOf("MILLIVOLT" to "%.1f"), "MILLIVOLT"))
    }
}
