/*
 * Defines the CTD-10 sensor for the shared Sensor base, pairing fixed identity values and
 * null-initialised per-device fields with four DecaMeasurement subclasses that each map a raw
 * count to a value. The init block adds level, water temperature, conductivity and META in that
 * order, all with range 0 to 65529. The precisions maps for level and temperature also hold a
 * format for a second output key.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorCTD10: Sensor(){
    override val name: String = "CTD-10 Depth/Temp/EC"
    override var portNumber: Int?= null
    override val shortName: String =  "CTD-10"
    override val number: Int = 105
    override val category = SensorCategoryType.DRAINAGE_AND_DEPTH
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata:Int? = null
    override var extraValue: Int? = null
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder:Int = 6
    override var measurements = arrayListOf<DecaMeasurement>()


    class MILLGROUNDWATERLEVEL(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Example: raw 520 decodes to 500.
            return this.raw - 20 // offset of +20 mm
        }
    }

    class TEMPC_WATER(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Subtracts 5000 and divides by 100, so raw 4000 gives -10.0 and raw 5000 gives 0.0.
            return (this.raw - 5000.0) / 100.0
        }
    }

    class MILLIMOHS(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Exponential decode: raw 1000 gives 10^1 / 1000 = 0.01 and raw 3000 gives 1.0. A raw
            // of zero or below is forced to 0 by the leading factor, instead of yielding 10^0 /
            // 1000.
            return (if (this.raw > 0.0) 1.0 else 0.0) * 10.0.pow(this.raw / 1000.0) / 1000.0

        }
    }

    class META(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            return this.raw
        }
    }

    /**
     * The measurements initializer is declared above this block, so the list is built before these
     * adds run.
     */
    init {
        measurements.add(MILLGROUNDWATERLEVEL(min = 0.0, max = 65529.0, precisions = mapOf(Pair("MILLGROUNDWATERLEVEL", "%.0f"), Pair("INCHGROUNDWATERLEVEL", "%.2f")), baseTypeString = "MILLGROUNDWATERLEVEL"))
        measurements.add(TEMPC_WATER(min = 0.0, max = 65529.0, precisions = mapOf(Pair("TEMPC_WATER", "%.1f"), Pair("TEMPF_WATER", "%.1f")), baseTypeString = "TEMPC_WATER"))
        measurements.add(MILLIMOHS(min = 0.0, max = 65529.0, precisions = mapOf(Pair("MILLIMOHS", "%.3f")), baseTypeString = "MILLIMOHS"))
        measurements.add(META(min = 0.0, max = 65529.0, precisions = mapOf(Pair("META", "%.0f")), baseTypeString = "META"))
    }
}
