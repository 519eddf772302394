/*
 * Models one sensor type by overriding Sensor's fixed identity values and filling its measurement
 * list in init with three DecaMeasurement subclasses. Each subclass turns the inherited raw
 * reading into a value through its own decoded() formula. The nullable per-instance fields start
 * null and are not set anywhere in this class. Every measurement gets a precisions map of format
 * strings and a baseTypeString that is one of that map's keys.
 */
package com.telderen.sensors

import kotlin.collections.ArrayList
import kotlin.math.pow

class SensorTEROS12 : Sensor() {

    override var metadata: Int? = null

    override var status: Int? = null

    override var extraValue: Int? = null

    /**
     * A new list per instance, filled only by init below, so separate instances start with
     * separate measurement objects.
     */
    override var measurements: ArrayList<DecaMeasurement> =
        ArrayList<DecaMeasurement>()

    override var sensorFirmware: VersionNumber? = null

    override val name: String = "TEROS 12 Moisture/Temp/EC"
    override val shortName: String = "TEROS 12"
    override val number: Int = 103
    override var portNumber: Int? = null
    override var serialNumber: String? = null
    override val category: SensorCategoryType = SensorCategoryType.WATER_CONTENT
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder:Int = 8

    class RAWVOLWATER1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Divides raw by 10, e.g. raw 2500 decodes to 250.0.
         */
        override fun decoded() : Double{return this.raw/10}

    }

    class TEMPC_SOIL2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Shifts by 5000, then divides by 100: raw 7500 gives 25.0, and any raw below 5000 gives a
         * negative value.
         */
        override fun decoded() : Double{return (this.raw-5000.0)/100.0}
    }

    class SOIL_EC_BULK3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        override fun decoded() : Double{

            // a raw value of zero or below decodes to 0
            val positiveFactor = if (this.raw > 0.0) {1.0} else {0.0}
            // Exponential in raw: raw 1000 gives 10^1 / 1000 = 0.01, and raw 3000 gives 1000 /
            // 1000 = 1.0.
            return  positiveFactor*(10.0.pow(this.raw/1000.0)/1000.0)

        }
    }


    init{

        //RAW MOISTURE
        // List order follows these adds, so moisture sits at index 0, temperature at 1 and bulk EC
        // at 2.
        this.measurements.add(RAWVOLWATER1(min=0.0, max=65529.0, precisions= mapOf("RAWVOLWATER" to "%.1f", "VOLWATER" to "%.3f", "PERVOLWATER" to "%.1f", "IPF" to "%.2f"), baseTypeString = "RAWVOLWATER"))

        //SOIL TEMPERATURE
        this.measurements.add(TEMPC_SOIL2(min=0.0, max=65529.0, precisions=mapOf("TEMPC_SOIL" to "%.1f", "TEMPF_SOIL" to "%.1f"), baseTypeString = "TEMPC_SOIL"))

        //SOIL BULK EC
        this.measurements.add(SOIL_EC_BULK3(min=0.0, max=65529.0, precisions=mapOf("SOIL_EC_BULK" to "%.3f", "SOIL_EC_SAT_EXT" to "%.3f", "SOIL_EC_PORE_WATER" to "%.3f"), baseTypeString = "SOIL_EC_BULK"))

    }

}
