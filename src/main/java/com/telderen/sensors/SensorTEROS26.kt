/*
 * Defines a sensor type with five DecaMeasurement subclasses added in init. Each decodes the
 * inherited raw value with plain linear arithmetic, unlike the powers of ten used for kilopascal
 * in SensorTEROS21 and SensorTEROS22. The measurement list holds a kilopascal value, a soil
 * temperature, a META value passed through unchanged, an absolute kilopascal value and a reference
 * kilopascal value. Identity values are fixed overrides, and the nullable per-instance fields
 * start null and are not set here.
 */
package com.telderen.sensors

import kotlin.collections.ArrayList

class SensorTEROS26 : Sensor() {

    override var metadata: Int? = null

    override var status: Int? = null

    override var extraValue: Int? = null

    override var measurements: ArrayList<DecaMeasurement> =
        ArrayList<DecaMeasurement>()

    override var sensorFirmware: VersionNumber? = null

    override val name: String = "TEROS 26 Water Potential/Temp"
    override val shortName: String = "TEROS 26"
    override val number: Int = 98
    override var portNumber: Int? = null
    override var serialNumber: String? = null
    override val category: SensorCategoryType = SensorCategoryType.NOT_LISTED
    override val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")
    override val categoryOrder:Int = 999

    class KILOPASCAL1(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Raw 55000 gives 110 - 110 = 0.0, and raw 50000 gives -10.0. For the same raw, this is
         * ABSOLUTE_KPA4's result minus 110.
         */
        override fun decoded() : Double{return this.raw/500.0 - 110 }

    }

    class TEMPC_SOIL2(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        override fun decoded() : Double{return (this.raw-5000.0)/100.0}
    }

    class META3(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Returns raw as is; its %.0f format prints it with no decimals.
         */
        override fun decoded() : Double{return this.raw}
    }

    class ABSOLUTE_KPA4(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Same scaling as KILOPASCAL1 without the offset: raw 50000 gives 100.0.
         */
        override fun decoded() : Double{return this.raw/500.0}
    }

    class REFERENCE_KPA5(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String)
    : DecaMeasurement(min, max, precisions, baseTypeString){
        /**
         * Offsets raw by 50000 before scaling: raw 50000 gives 100000 / 1000 = 100.0.
         */
        override fun decoded() : Double{return (this.raw+50000.0)/1000.0}
    }



    init{

        //KILOPASCAL
        this.measurements.add(KILOPASCAL1(min=0.0, max=65529.0, precisions= mapOf("KILOPASCAL" to "%.3f", "BAR" to "%.5f", "PF" to "%.5f"), baseTypeString = "KILOPASCAL"))

        //SOIL TEMPERATURE
        this.measurements.add(TEMPC_SOIL2(min=0.0, max=65529.0, precisions=mapOf("TEMPC_SOIL" to "%.1f", "TEMPF_SOIL" to "%.1f"), baseTypeString = "TEMPC_SOIL"))

        //META
        this.measurements.add(META3(min=0.0, max=65529.0, precisions=mapOf("META" to "%.0f"), baseTypeString = "META"))

        //ABSOLUTE_KPA
        this.measurements.add(ABSOLUTE_KPA4(min=0.0, max=65529.0, precisions=mapOf("ABSOLUTE_KPA" to "%.3f"), baseTypeString = "ABSOLUTE_KPA"))

        //REFERENCE_KPA
        // List order follows these adds: kilopascal 0, temperature 1, META 2, ABSOLUTE_KPA 3,
        // REFERENCE_KPA 4.
        this.measurements.add(REFERENCE_KPA5(min=0.0, max=65529.0, precisions=mapOf("REFERENCE_KPA" to "%.3f"), baseTypeString = "REFERENCE_KPA"))

    }

}
