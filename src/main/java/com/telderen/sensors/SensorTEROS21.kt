/*
 * Models a sensor type with two DecaMeasurement subclasses built in init: a kilopascal reading and
 * a soil temperature. Its identity values are fixed overrides, while portNumber, serialNumber,
 * status and the other nullable fields start null and are not set in this class.
 */
package com.telderen.sensors

import kotlin.collections.ArrayList
import kotlin.math.pow

class SensorTEROS21 : Sensor() {

    override var metadata: Int? = null

    override var status: Int? = null

    override var extraValue: Int? = null

    override var measurements: ArrayList<DecaMeasurement> =
        ArrayList<DecaMeasurement>()

    override var sensorFirmware: VersionNumber? = null

    override val name: String = "TEROS 21 Water Potential/Temp"
    override val shortName: String = "TEROS 21"
    override val number: Int = 107
    override var portNumber: Int? = null
    override var serialNumber: String? = null
    override val category: SensorCategoryType = SensorCategoryType.WATER_POTENTIAL
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.5.2")
    override val categoryOrder:Int = 3

    class KILOPASCAL1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Always negative, because a positive power of ten is divided by -10.2048: raw 20000 gives
         * 10^2 = 100, which becomes about -9.80.
         */
        override fun decoded() : Double{return 10.0.pow(this.raw*0.0001)/(-10.2048)}

    }

    class TEMPC_SOIL2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Same temperature formula as the other sensors here: raw 4000 decodes to (4000 - 5000) /
         * 100 = -10.0.
         */
        override fun decoded() : Double{return (this.raw-5000.0)/100.0}
    }




    init{

        //KILOPASCAL
        // Added first, so kilopascal sits at index 0 and temperature at index 1.
        this.measurements.add(KILOPASCAL1(min=0.0, max=65529.0, precisions= mapOf("KILOPASCAL" to "%.1f", "BAR" to "%.3f", "PF" to "%.3f"), baseTypeString = "KILOPASCAL"))

        //SOIL TEMPERATURE
        this.measurements.add(TEMPC_SOIL2(min=0.0, max=65529.0, precisions=mapOf("TEMPC_SOIL" to "%.1f", "TEMPF_SOIL" to "%.1f"), baseTypeString = "TEMPC_SOIL"))

    }

}
