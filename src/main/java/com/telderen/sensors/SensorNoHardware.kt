/*
 * Describes sensor number 0 in the NOT_LISTED category, with an empty measurement list, so it
 * decodes nothing. Its status, metadata, firmware, serial and port fields are vars that start
 * null.
 */
package com.telderen.sensors

class SensorNoHardware : Sensor()
{
    override val name:String = "Other"
    override val shortName = "Other"
    override val number = 0
    override val category = SensorCategoryType.NOT_LISTED
    override val categoryOrder = 1
    override val em60MinimumFirmware = VersionNumber("1.0.0")

    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null // Sensor firmware version
    override var serialNumber: String? = null // Sensor's serial number
    override var portNumber: Int? = null

    override var measurements:ArrayList<DecaMeasurement> = arrayListOf()
}
