/*
 * Describes a sensor whose five measurement channels pass raw readings through unchanged. The init
 * block adds one instance of each nested class to measurements, GENERIC1 to GENERIC5, so list
 * indexes 0 to 4 follow the class numbers. All five share the range 0.0 to 65529.0 and the format
 * key GENERIC with pattern %.0f, which prints no decimals.
 */
package com.telderen.sensors

class SensorSEN5 : Sensor() {
	/**
	 * GENERIC2 to GENERIC5 below have this same body, so a raw reading of 1234.0 decodes to 1234.0
	 * on every channel.
	 */
	class GENERIC1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			return raw //Returning raw value
		}
	}
	
	class GENERIC2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			return raw //Returning raw value
		}
	}
	
	class GENERIC3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			return raw //Returning raw value
		}
	}
	
	class GENERIC4(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			return raw //Returning raw value
		}
	}
	
	class GENERIC5(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
		override fun decoded(): Double {
			return raw //Returning raw value
		}
	}
	
	override var serialNumber: String? = null
	override var sensorFirmware: VersionNumber? = null
	/**
	 * Kotlin runs property initializers and init blocks in source order, so this list already
	 * exists when init below adds to it.
	 */
	override var measurements = ArrayList<DecaMeasurement>()
	override var extraValue: Int? = null
	override var portNumber: Int? = null
	override var metadata: Int? = null
	override val name = "SEN5 Experimental Sensor"
	override val shortName = "SEN5"
	override val number = 91
	override val category = SensorCategoryType.NOT_LISTED
	override val em60MinimumFirmware = VersionNumber("1.9.0")
	override val categoryOrder = 99
	override var status: Int? = null
	
	init {
		measurements.add(GENERIC1(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
		measurements.add(GENERIC2(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
		measurements.add(GENERIC3(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
		measurements.add(GENERIC4(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
		measurements.add(GENERIC5(0.0, 65529.0, mapOf("GENERIC" to "%.0f"), "GENERIC"))
	}
}
