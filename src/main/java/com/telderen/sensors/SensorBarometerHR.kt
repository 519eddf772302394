/*
 * Defines the Barometer HR sensor for the shared Sensor base: fixed identity values, per-device
 * fields that start as null, and two DecaMeasurement subclasses whose decoded() turns a raw count
 * into a reading. The init block fills measurements with one instance of each, pressure before
 * temperature, each with a 0 to 65529 range, format strings keyed by output name, and its base
 * type key.
 */
package com.telderen.sensors

class SensorBarometerHR: Sensor(){
    override val name: String = "Barometer"
    override var portNumber: Int?= null
    override val shortName: String =  "Barometer HR"
    override val number: Int = 136
    override val category = SensorCategoryType.NOT_LISTED
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata:Int? = null
    override var extraValue: Int? = null
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.6.0")
    override val categoryOrder:Int = 4
    override var measurements = arrayListOf<DecaMeasurement>()

        class REFERENCE_KPA(
            min: Double,
            max: Double,
            precisions: Map<String, String>,
            baseTypeString: String
        ) : DecaMeasurement(min, max, precisions, baseTypeString) {
            // Adds 50000 to the raw count and divides by 1000, so raw 51325 decodes to 101.325.
            override fun decoded(): Double {
                return ((                                     this.raw) + 50000.0 ) / 1000.0
            }
        }

        class TEMPC_LOGGER(
            min: Double,
            max: Double,
            precisions: Map<String, String>,
            baseTypeString: String
        ) : DecaMeasurement(min, max, precisions, baseTypeString) {
            /**
             * Example: raw 7500 gives (7500 - 5000) / 100 = 25.0.
             */
            override fun decoded(): Double {
                return (                                      this.raw // to the 100th degree
                        - 5000) / 100.0 // offset of +50 celcius
            }
        }

    /**
     * Runs after the measurements initializer above, so the list already exists when these adds
     * happen.
     */
    init {
        measurements.add(REFERENCE_KPA(min = 0.0, max = 65529.0, precisions = mapOf(Pair("REFERENCE_KPA", "%.3f")), baseTypeString = "REFERENCE_KPA"))
        measurements.add(TEMPC_LOGGER(min = 0.0, max = 65529.0, precisions = mapOf(Pair("TEMPC_LOGGER", "%.1f"), Pair("TEMPF_LOGGER", "%.1f")), baseTypeString = "TEMPC_LOGGER"))
    }
}
