/*
 * Describes one sensor model: fixed identity and ordering values, nullable per-device fields that
 * start as null and are not assigned here, and a list of four measurement channels. Each nested
 * class extends DecaMeasurement and overrides only decoded(), which maps the inherited raw value
 * to a reading. The init block builds the list in a fixed order (level, temperature, conductivity,
 * META). It passes each channel its bounds, a map from type name to printf-style format, and its
 * base type name.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorCTD5 : Sensor() {
    override val name = "CTD-5 Depth/Temp/EC"
    override val shortName = "CTD-5"
    override val number = 106
    override val category = SensorCategoryType.DRAINAGE_AND_DEPTH
    override var portNumber: Int? = null
    override var serialNumber: String? = null
    override var extraValue: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata: Int? = null
    override val em60MinimumFirmware = VersionNumber("1.0.0")
    override val categoryOrder = 5
    override var measurements =ArrayList<DecaMeasurement>()

	class MILLGROUNDWATERLEVEL: DecaMeasurement {
        constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
        override fun decoded(): Double {
		    // A fixed offset of 20 is removed: raw 20 gives 0, and raw 1020 gives 1000.
		    return raw - 20.0
		}
    }

	class TEMPC_WATER: DecaMeasurement {
		constructor(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) :super( min, max, precisions, baseTypeString)
		override fun decoded(): Double {
		    // Offset of 5000, then divided by 100: raw 7250 gives 22.5, and raw 0 gives -50.0.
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
        measurements.add(MILLGROUNDWATERLEVEL(0.0, 65529.0,
                mapOf("MILLGROUNDWATERLEVEL" to "%.0f", "INCHGROUNDWATERLEVEL" to "%.2f"),
                "MILLGROUNDWATERLEVEL"))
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
