/*
 * Sets up two temperature channels, target then body, each decoding raw readings with the same
 * offset and scale. Both are added in init with limits 0.0 and 65529.0 and a map of two keys
 * formatted with %.2f.
 */
package com.telderen.sensors

class SensorSI431 : Sensor() {
	class TEMPC_TARGET1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			// Worked through: raw 6234.0 minus 5000 is 1234.0, and dividing by 100.0 gives 12.34;
			// the upper limit 65529.0 decodes to 605.29.
			return (raw - 5000) / 100.0
		}
	}
	
	class TEMPC_BODY2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			// Same formula as the target channel, so both readings come out on one scale.
			return (raw - 5000) / 100.0
		}
	}
	
	override var serialNumber: String? = null
	override var sensorFirmware: VersionNumber? = null
	override var measurements = ArrayList<DecaMeasurement>()
	override var extraValue: Int? = null
	override var portNumber: Int? = null
	override var metadata: Int? = null
	override val name = "SI-431 Infrared Radiometer"
	override val shortName = "SI-431"
	override val number = 66
	override val category = SensorCategoryType.NOT_LISTED
	override val em60MinimumFirmware = VersionNumber("1.0.0")
	override val categoryOrder = 6
	override var status: Int? = null
	
	init {
		measurements.add(TEMPC_TARGET1(0.0, 65529.0, mapOf("TEMPC_TARGET" to "%.2f", "TEMPF_TARGET" to "%.2f"), "TEMPC_TARGET"))
		measurements.add(TEMPC_BODY2(0.0, 65529.0, mapOf("TEMPC_BODY" to "%.2f", "TEMPF_BODY" to "%.2f"), "TEMPC_BODY"))
	}
}
