/*
 * Describes flow meter type 180 in the WATER_FLOW category, with two measurement channels that
 * init adds in a fixed order. SensorFactory.create therefore hands raw data to process only when
 * exactly two values arrive.
 */
package com.telderen.sensors

class SensorFM25_FM40 : Sensor()  {

    override val name = "FM-25/FM-40 Flow Meter"
    override val shortName = "FM-25/FM-40"
    override val number =  180
    override val category = SensorCategoryType.WATER_FLOW
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 4

    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    override var measurements = ArrayList<DecaMeasurement>()
    class GRAIN1(
            min: Double,
            max: Double,
            precisions: Map<String, String>,
            baseTypeString: String
    ) : DecaMeasurement(
        min = min,
        max = max,
        baseTypeString = baseTypeString,
        precisions = precisions
    ) {
        override fun decoded(): Double {
            return raw
        }
    }
    class MAXFLOWRATE2(
            min: Double,
            max: Double,
            precisions: Map<String, String>,
            baseTypeString: String
    ) : DecaMeasurement(
        min = min,
        max = max,
        baseTypeString = baseTypeString,
        precisions = precisions
    ) {
        override fun decoded(): Double {
            // Multiplies the raw value by 60 and then by 3.78541: raw 1.0 gives about 227.12.
            return raw * 60.0 * 3.78541
        }
    }
    init {
        // Four format patterns are registered for this channel, from whole numbers to three
        // decimals, with GRAIN as its base type.
        var measurement: DecaMeasurement = GRAIN1(0.0, 32767.0, mapOf(
            "GRAIN" to "%.0f",
            "LRAIN" to "%.0f",
            "CUBICMETERS" to "%.3f",
            "CUBICFEET" to "%.1f"
        ), "GRAIN")
        measurements.add(measurement)
        // Shares the 0 to 32767 bounds of the first channel but has a single two-decimal format.
        measurement = MAXFLOWRATE2(0.0, 32767.0, mapOf(
            "MAXFLOWRATE" to "%.2f"
        ), "MAXFLOWRATE")
        measurements.add(measurement)
    }
}
