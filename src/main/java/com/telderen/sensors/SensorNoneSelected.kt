/*
 * Describes sensor number 255 in the NONE_TOP category at order 0, with an empty measurement list,
 * so no readings are decoded. Its status, metadata, firmware, serial and port vars start null.
 */
package com.telderen.sensors

class SensorNoneSelected : Sensor()
{
    override val name:String = "None Selected"
    override val shortName = "None"
    override val number = 255
    override val category = SensorCategoryType.NONE_TOP
    override val categoryOrder = 0
    override val em60MinimumFirmware = VersionNumber("1.0.0")

    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null // Sensor firmware version
    override var serialNumber: String? = null // Sensor's serial number
    override var portNumber: Int? = null

    override var measurements:ArrayList<DecaMeasurement> = arrayListOf()
}
