/*
 * Describes the sonic anemometer model: constant identity values, nullable per-device fields left
 * null here, and four DecaMeasurement subclasses that each override decoded() to scale the
 * inherited raw value. init registers them in the order direction, wind speed, gusts, temperature.
 * Direction alone gets an upper bound of 359; the others get 65529. The speed and gust maps each
 * list three type names sharing one two-decimal format, and the temperature map lists two.
 */
package com.telderen.sensors

class SensorDS2 : Sensor() {
    override val name = "DS-2 Sonic Anemometer"
    override val shortName = "DS-2"
    override val number = 95
    override val category = SensorCategoryType.ENVIRONMENTAL
    override var portNumber: Int? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 11
    override var measurements =ArrayList<DecaMeasurement>()

	class DIRECTION: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Dividing by 1.0 leaves raw unchanged: raw 270 gives 270.0.
		    return (raw / 1.0)
		}
	}

	class WINDSPEEDMPS: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Scaled to hundredths: raw 1234 gives 12.34.
		    return (raw / 100.0)
		}
	}

	class WINDGUSTS: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Same scaling as wind speed: raw 250 gives 2.5.
		    return (raw / 100.0)
		}
	}

	class TEMPC_ANEMOMETER: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Offset of 5000, then hundredths: raw 5000 gives 0.0, and raw 7000 gives 20.0.
		    return (raw - 5000) / 100.0
		}
	}

	init {
        measurements.add(DIRECTION(0.0, 359.0,
                mapOf("DIRECTION" to "%.0f"),
                "DIRECTION"))
        measurements.add(WINDSPEEDMPS(0.0, 65529.0,
                mapOf("WINDSPEEDMPS" to "%.2f", "WINDSPEEDKPH" to "%.2f", "WINDSPEEDMPH" to "%.2f"),
                "WINDSPEEDMPS"))
        measurements.add(WINDGUSTS(0.0, 65529.0,
                mapOf("WINDGUSTS" to "%.2f", "WINDGUSTSKPH" to "%.2f", "WINDGUSTSMPH" to "%.2f"),
                "WINDGUSTS"))
        measurements.add(TEMPC_ANEMOMETER(0.0, 65529.0,
                mapOf("TEMPC_ANEMOMETER" to "%.1f", "TEMPF_ANEMOMETER" to "%.1f"),
                "TEMPC_ANEMOMETER"))
	}
}
