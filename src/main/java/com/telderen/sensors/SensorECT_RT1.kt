/*
 * Describes sensor type 251 as a Sensor whose init block adds a single TEMPC measurement, ranged 0
 * to 65529, with one-decimal formats under the TEMPC and TEMPF keys.
 */
package com.telderen.sensors

import kotlin.collections.mapOf

class SensorECT_RT1 :Sensor(){
    class TEMPC(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String) : DecaMeasurement(min, max, precisions, baseTypeString) {
        /**
         * Offset by 5000, then scaled by 1/100: raw 7500 decodes to 25.0, raw 0 to -50.0 and the
         * 65529 maximum to 605.29.
         */
        override fun decoded(): Double { return (raw - 5000) / 100.0 }
    }

    override val name: String = "ECT/RT-1 Temperature"
    override val shortName: String = "ECT/RT-1"
    override val number: Int = 251
    override var serialNumber: String? = null
    override var metadata: Int? = null
    override var status: Int? = null
    override var extraValue: Int? = null
    override var portNumber: Int? = null
    override var sensorFirmware: VersionNumber? = null
    override val category: SensorCategoryType  = SensorCategoryType.ENVIRONMENTAL
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder: Int = 2
    override var measurements: ArrayList<DecaMeasurement> = ArrayList()

    init {
        measurements.add(TEMPC(min = 0.0, max = 65529.0, precisions = mapOf("TEMPC" to "%.1f", "TEMPF" to "%.1f"), baseTypeString = "TEMPC"))
    }
}
