/*
 * Defines sensor 221, a pressure switch in the WATER_FLOW category, with two measurements, MINIRR
 * and SWITCH_STATE. Both decoded() methods return raw without scaling. The init block creates them
 * and adds them to measurements, so MINIRR is at index 0 and SWITCH_STATE at index 1.
 */
package com.telderen.sensors

class SensorPS1 : Sensor()
{
    class MINIRR1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        override fun decoded(): Double
        {
            return raw
        }
    }
    class SWITCH_STATE2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        override fun decoded(): Double
        {
            return raw
        }
    }




    override val name:String = "PS-1 Pressure Switch"
    override val shortName = "PS-1"
    override val number = 221
    override val category = SensorCategoryType.WATER_FLOW
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder:Int = 2

    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null // Sensor firmware version
    override var serialNumber: String? = null // Sensor's serial number
    override var portNumber: Int? = null

    override var measurements:ArrayList<DecaMeasurement> = arrayListOf()

    init
    {
        // MINIRR is bounded from 0 to 32767 and shown with no decimals, the same as in the PT100
        // sensor.
        val minirr = MINIRR1(0.0,32767.0, mapOf("MINIRR" to "%.0f"),"MINIRR")
        measurements.add(minirr)

        // SWITCH_STATE is reported as its raw value, within a range of 0 to 4095.
        val state  = SWITCH_STATE2(0.0, 4095.0, mapOf("SWITCH_STATE" to "%.0f"), "SWITCH_STATE")
        measurements.add(state)
    }
}
