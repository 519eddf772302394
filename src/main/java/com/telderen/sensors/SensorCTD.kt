/*
 * Defines the CTD sensor for the shared Sensor base: fixed identity values, per-device fields that
 * start as null, and four DecaMeasurement subclasses, each converting a raw count in decoded().
 * The init block registers them in a fixed order: level, water temperature, conductivity, then
 * META, all with range 0 to 65529. The level and temperature entries also carry a format for a
 * second output key besides their base type.
 */
package com.telderen.sensors

import kotlin.math.pow

class SensorCTD: Sensor(){
    override val name: String = "CTD Depth/Temp/EC"
    override var portNumber: Int?= null
    override val shortName: String =  "CTD"
    override val number: Int = 116
    override val category = SensorCategoryType.DRAINAGE_AND_DEPTH
    override var serialNumber: String? = null
    override var sensorFirmware: VersionNumber? = null
    override var status: Int? = null
    override var metadata:Int? = null
    override var extraValue: Int? = null
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder:Int = 4
    override var measurements = arrayListOf<DecaMeasurement>()


    class MILLGROUNDWATERLEVEL(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Example: raw 1020 decodes to 1000.
            return this.raw - 20  // offset of +20 mm
        }
    }

    class TEMPC_WATER(
        min: Double,
        max: Double,
        precisions: Map<String, String>,
        baseTypeString: String
    ) : DecaMeasurement(min, max, precisions, baseTypeString) {
        override fun decoded(): Double {
            // Removes the 5000 offset and scales hundredths to whole units, so raw 7150 gives
            // 21.5.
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
            // Treats raw as a base-10 exponent times 1000: raw 2000 gives 10^2 / 1000 = 0.1. The
            // leading 0/1 factor makes any raw of zero or below decode to 0 rather than 0.001.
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
            // Passed through unscaled.
            return this.raw
        }
    }

    init {
        measurements.add(MILLGROUNDWATERLEVEL(min = 0.0, max = 65529.0, precisions = mapOf(Pair("MILLGROUNDWATERLEVEL", "%.0f"), Pair("INCHGROUNDWATERLEVEL", "%.2f")), baseTypeString = "MILLGROUNDWATERLEVEL"))
        measurements.add(TEMPC_WATER(min = 0.0, max = 65529.0, precisions = mapOf(Pair("TEMPC_WATER", "%.1f"), Pair("TEMPF_WATER", "%.1f")), baseTypeString = "TEMPC_WATER"))
        measurements.add(MILLIMOHS(min = 0.0, max = 65529.0, precisions = mapOf(Pair("MILLIMOHS", "%.3f")), baseTypeString = "MILLIMOHS"))
        measurements.add(META(min = 0.0, max = 65529.0, precisions = mapOf(Pair("META", "%.0f")), baseTypeString = "META"))
    }
}
