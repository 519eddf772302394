/*
 * Defines the Battery sensor for the shared Sensor base, with fixed identity values, per-device
 * fields that start as null, and two DecaMeasurement subclasses. The init block registers BATTERY
 * and then BATTERY_MV, both with range 0 to 32767 and whole-number formatting.
 */
package com.telderen.sensors

class SensorBattery: Sensor(){
    override val name: String = "Battery"
    override var portNumber: Int?= null
    override val shortName: String =  "Battery"
    override val number: Int = 133
    override val category = SensorCategoryType.NOT_LISTED
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata:Int? = null
    override var extraValue: Int? = null
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder:Int = 5
    override var measurements = arrayListOf<DecaMeasurement>()


    class BATTERY(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        // Keeps only the remainder after dividing by 1000 (Double %), so raw 3215 decodes to 215
        // while raw 999 stays 999.
        override fun decoded(): Double {
            return this.raw % 1000
        }
    }

    class BATTERY_MV(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // No scaling is applied, so the raw count is the reported value.
            return this.raw
        }
    }
    init {
        measurements.add(BATTERY(min = 0.0, max = 32767.0, precisions = mapOf(Pair("BATTERY", "%.0f")), baseTypeString = "BATTERY"))
        measurements.add(BATTERY_MV(min = 0.0, max = 32767.0, precisions = mapOf(Pair("BATTERY_MV", "%.0f")), baseTypeString = "BATTERY_MV"))
    }
}
