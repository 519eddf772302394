/*
 * Describes a placeholder sensor with number 0 and the NOT_LISTED category, and it carries no
 * measurements.
 */
package com.telderen.sensors

class SensorDisabled : Sensor() {
    override val name : String = "Disabled Sensor"
    override val shortName : String = "Disabled"
    override val number : Int = 0
    override val category: SensorCategoryType = SensorCategoryType.NOT_LISTED
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override val em60MinimumFirmware : VersionNumber = VersionNumber("1.0.0")
    override var portNumber: Int? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override val categoryOrder: Int = 2
    override var extraValue: Int? = null
    /**
     * The list stays empty because no init block adds to it, so code that iterates measurements
     * finds no entries here.
     */
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()
}
