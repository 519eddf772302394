/*
 * Describes the drain-gauge sensor model with the same layout as its siblings: constant identity
 * values, nullable per-device fields left null here, and four DecaMeasurement subclasses whose
 * decoded() converts the inherited raw value. init registers the channels in the order drainage,
 * temperature, conductivity, META. Only the drainage channel gets an upper bound of 800 instead of
 * 65529. Each channel carries a map from type name to format string, and the first key equals its
 * base type name.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorCTDDG : Sensor() {
    override val name = "CTD+DG Drain Gauge"
    override val shortName = "CTD+DG"
    override val number = 101
    override val category = SensorCategoryType.DRAINAGE_AND_DEPTH
    override var portNumber: Int? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 3
    override var measurements =ArrayList<DecaMeasurement>()

	class MILLCUMULATIVEDRAINAGE: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Removes an offset of 20, then applies a fixed scale factor: raw 20 gives 0, and raw
		    // 520 gives 500 times the factor, about 99.96.
		    return (raw - 20.0) * 0.19992105782514308
		}
	}

	class TEMPC_WATER: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // raw 5000 gives 0.0, and raw 2500 gives -25.0.
		    return (raw - 5000) / 100.0
		}
	}

	class MILLIMOHS: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Log-scaled raw value; a zero reading decodes to zero
		    return (if (raw > 0.0) 1.0 else 0.0) * 10.0.pow(raw / 1000.0) / 1000.0
		}
	}

	class META: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    return raw
		}
	}

	init {
        measurements.add(MILLCUMULATIVEDRAINAGE(0.0, 800.0,
                mapOf("MILLCUMULATIVEDRAINAGE" to "%.0f", "INCHCUMULATIVEDRAINAGE" to "%.2f"),
                "MILLCUMULATIVEDRAINAGE"))
        measurements.add(TEMPC_WATER(0.0, 65529.0,
                mapOf("TEMPC_WATER" to "%.1f", "TEMPF_WATER" to "%.1f"),
                "TEMPC_WATER"))
        measurements.add(MILLIMOHS(0.0, 65529.0,
                mapOf("MILLIMOHS" to "%.3f"),
                "MILLIMOHS"))
        measurements.add(META(0.0, 65529.0,
                mapOf("META" to "%.0f"),
                "META"))
	}
}
