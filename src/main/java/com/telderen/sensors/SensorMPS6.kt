/*
 * Describes a sensor type by its identity constants and a measurement list that the init block
 * fills with a potential reading followed by a temperature reading. The nested classes hold the
 * same conversions as the MPS-2 definition, and decoded() converts each raw value using the bounds
 * and formats passed to DecaMeasurement.
 */
package com.telderen.sensors

import kotlin.math.pow

//
// MPS-6 Water Potential and Temperature
//

class SensorMPS6 : Sensor() {
    override var status: Int? = null
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null

    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    override val name = "MPS-6 Water Potential/Temp"
    override val shortName = "MPS-6"
    override val number = 108
    override val category = SensorCategoryType.WATER_POTENTIAL
    override val categoryOrder = 2
    override val em60MinimumFirmware = VersionNumber("1.0.0")

    /**
     * The potential is added first and the temperature second, so list index 0 and index 1 follow
     * that order. The precision maps give one decimal for kilopascal and temperature and three for
     * bar and pF.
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
        baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {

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
