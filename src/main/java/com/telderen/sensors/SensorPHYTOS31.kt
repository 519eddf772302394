/*
 * Defines a leaf wetness sensor, number 222, with three measurements: MINDEW, MINDEWHI and
 * WETNESS. Each is a DecaMeasurement subclass whose decoded() returns raw unchanged. The init
 * block builds them with their ranges and whole-number formats, then appends them to measurements
 * in that order, so their indexes are 0, 1 and 2.
 */
package com.telderen.sensors

class SensorPHYTOS31 : Sensor()
{
    class MINDEW1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        override fun decoded(): Double
        {
            return raw
        }
    }
    class MINDEWHI2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        override fun decoded(): Double
        {
            return raw
        }
    }
    class WETNESS3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        override fun decoded(): Double
        {
            return raw
        }
    }



    override val name:String = "PHYTOS 31/LWS Leaf Wetness"
    override val shortName = "PHYTOS 31"
    override val number = 222
    override val category = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder:Int = 1

    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null // Sensor firmware version
    override var serialNumber: String? = null // Sensor's serial number
    override var portNumber: Int? = null

    override var measurements:ArrayList<DecaMeasurement> = arrayListOf()

    init
    {
        // Both MINDEW values are bounded from 0 to 32767 and formatted with %.0f, so a decoded
        // 1234.6 prints as 1235.
        val mindew = MINDEW1(0.0,32767.0, mapOf("MINDEW" to "%.0f"),"MINDEW")
        measurements.add(mindew)

        val mindewhi = MINDEWHI2(0.0,32767.0, mapOf("MINDEWHI" to "%.0f"),"MINDEWHI")
        measurements.add(mindewhi)

        // WETNESS has a lower ceiling of 4095. As with the other two, its precision key is the
        // same as its baseTypeString.
        val wetness  = WETNESS3(0.0, 4095.0, mapOf("WETNESS" to "%.0f"), "WETNESS")
        measurements.add(wetness)
    }
}
