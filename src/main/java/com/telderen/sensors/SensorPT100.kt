/*
 * Defines sensor 220, an irrigation pressure sensor in WATER_FLOW, with three measurements. MINIRR
 * is passed through raw. PRESSURE_PSIG and INSTANT_PSIG both turn a raw count into PSI with the
 * same scale, offset and divide. The init block builds them with their ranges and format maps and
 * appends them to measurements in that order.
 */
package com.telderen.sensors

class SensorPT100 : Sensor()
{
    class MINIRR1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        override fun decoded(): Double
        {
            return raw
        }
    }
    class PRESSURE_PSIG2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        /**
         * Worked case: raw 2048 scales to 1500.0, minus 500 gives 1000.0, and 1000*100/2500 gives
         * 40.0 PSI. Raw 0 gives -20.0 and raw 4095 gives about 99.97, and negative results are
         * returned as they are.
         */
        override fun decoded(): Double
        {
            val fullScale:Double = 2500.0 // full-scale divisor
            val zeroOffset:Double = 500.0 // zero offset
            // First scale the raw count by 3000/4096
            var psi: Double = raw * 0.732421875;
            // Then subtract the offset
            psi = psi - zeroOffset

            // Convert to PSI
            psi = psi * 100.0 / fullScale

            return psi // Returns PSI
        }
    }
    class INSTANT_PSIG3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString)
    {
        /**
         * Uses the same formula as PRESSURE_PSIG, so the two differ only in baseTypeString and
         * precision keys. Changing one conversion without the other would make them disagree.
         */
        override fun decoded(): Double
        {
            val fullScale:Double = 2500.0 // full-scale divisor
            val zeroOffset:Double = 500.0 // zero offset
            var psi:Double // First scale the raw count by 3000/4096
            psi = raw * 0.732421875;
            // Then subtract the offset
            psi = psi - zeroOffset

            // Convert to PSI
            psi = psi * 100.0 / fullScale

            return psi // Returns PSI
        }
    }



    override val name:String = "PT100 Irrigation Pressure"
    override val shortName = "PT100"
    override val number = 220
    override val category = SensorCategoryType.WATER_FLOW
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder:Int = 3

    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null // Sensor firmware version
    override var serialNumber: String? = null // Sensor's serial number
    override var portNumber: Int? = null

    override var measurements:ArrayList<DecaMeasurement> = arrayListOf()

    init
    {
        val minirr = MINIRR1(0.0,32767.0, mapOf("MINIRR" to "%.0f"),"MINIRR")
        measurements.add(minirr)

        // The precision map holds a PSIG key and a KPAG key, each at one decimal, while decoded()
        // returns PSI only.
        val pressurePsig  = PRESSURE_PSIG2(0.0, 4095.0, mapOf("PRESSURE_PSIG" to "%.1f", "PRESSURE_KPAG" to "%.1f"), "PRESSURE_PSIG")
        measurements.add(pressurePsig)

        val instantPsig  = INSTANT_PSIG3(0.0, 4095.0, mapOf("INSTANT_PSIG" to "%.1f", "INSTANT_KPAG" to "%.1f"), "INSTANT_PSIG")
        measurements.add(instantPsig)

    }
}
