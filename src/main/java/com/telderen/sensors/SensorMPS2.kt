/*
 * Defines a sensor type with identity and category constants and two measurements built in the
 * init block. Each nested class inherits its bounds and format strings from DecaMeasurement and
 * only overrides decoded() to turn the raw reading into a value.
 */
package com.telderen.sensors

import kotlin.math.pow

//
// MPS-2 Water Potential
//

class SensorMPS2 : Sensor() {
    override var status: Int? = null
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    override val name = "MPS-2 Water Potential/Temp"
    override val shortName = "MPS-2"
    override val number = 121
    override val category = SensorCategoryType.WATER_POTENTIAL
    override val categoryOrder  = 1
    override val em60MinimumFirmware = VersionNumber("1.0.0")

    /**
     * The order of the add calls fixes list positions: index 0 is the potential measurement and
     * index 1 is the temperature, and both accept raw values 0 to 65529.
     */
    init {
        measurements.add(KILOPASCAL1(min = 0.0, max = 65529.0,
            precisions = mapOf(
                "KILOPASCAL" to "%.1f",
                "BAR" to "%.3f",
                "PF" to "%.3f"),
            baseTypeString = "KILOPASCAL"))

        measurements.add(TEMPC_SOIL2(min = 0.0, max = 65529.0,
            precisions = mapOf(
                "TEMPC_SOIL" to "%.1f",
                "TEMPF_SOIL" to "%.1f"),
            baseTypeString = "TEMPC_SOIL"))

    }

    class KILOPASCAL1(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String) : DecaMeasurement(
            min, max, precisions, baseTypeString) {

        // Raw value is a logarithmic encoding (exponent scaled by 10000)
        override fun decoded(): Double = 10.0.pow(raw * 0.0001) / -10.2048
    }

    class TEMPC_SOIL2(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String) : DecaMeasurement(
            min, max, precisions, baseTypeString) {

        // Raw value is offset by 5000 and scaled by 100
        override fun decoded(): Double = (raw - 5000.0) / 100.0
    }
}
