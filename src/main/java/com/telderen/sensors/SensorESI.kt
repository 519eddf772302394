/*
 * Describes the sensor with type number 71 and its five measurement channels, each a nested
 * DecaMeasurement subclass whose decoded() turns the raw reading into a value. The init block adds
 * the channels to measurements in a fixed order, so each instance carries five entries.
 * SensorFactory.create hands raw data to process only when it gets exactly five values, and
 * otherwise resets the measurements.
 */
package com.telderen.sensors

class SensorESI : Sensor()  {

    override val name = "ESI"
    override val shortName = "ESI"
    override val number =  71
    /**
     * NOT_LISTED keeps this sensor out of SensorFactory.allSelectableSensors, though make(71)
     * still builds it.
     */
    override val category = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 4

    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var portNumber: Int? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override var extraValue: Int? = null
    /**
     * Filled by init with one entry per channel; its size is what SensorFactory.create compares
     * against the incoming raw values.
     */
    override var measurements = ArrayList<DecaMeasurement>()
    class PAR1(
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
    class PAR2(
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
    class TEMPC_TARGET3(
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
            // Shifts the raw count down by 5000 and divides by 100: raw 7500 gives 25.0, raw 5000
            // gives 0.0 and raw 0 gives -50.0.
            return (raw - 5000.0) / 100.0
        }
    }
    class DISPLACEMENT_RESOLUTION4(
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
    class DISPLACEMENT_RANGE5(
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
            // Offset by 100, so raw 0, 100 and 200 give -100, 0 and 100.
            return (raw - 100)
        }
    }
    init {
        // The two PAR channels share bounds and format and differ only in class and position in
        // the list.
        var measurement: DecaMeasurement = PAR1(0.0, 65529.0, mapOf(
            "PAR" to "%.0f"
        ), "PAR")
        measurements.add(measurement)
        measurement = PAR2(0.0, 65529.0, mapOf(
            "PAR" to "%.0f"
        ), "PAR")
        measurements.add(measurement)
        measurement = TEMPC_TARGET3(0.0, 65529.0, mapOf(
            "TEMPC_TARGET" to "%.2f",
            "TEMPF_TARGET" to "%.2f"
        ), "TEMPC_TARGET")
        measurements.add(measurement)
        measurement = DISPLACEMENT_RESOLUTION4(0.0, 65529.0, mapOf(
            "DISPLACEMENT_RESOLUTION" to "%.0f"
        ), "DISPLACEMENT_RESOLUTION")
        measurements.add(measurement)
        // Unlike the other channels, this one gets an upper bound of 200.
        measurement = DISPLACEMENT_RANGE5(0.0, 200.0, mapOf(
            "DISPLACEMENT_RANGE" to "%.0f"
        ), "DISPLACEMENT_RANGE")
        measurements.add(measurement)
    }
}
