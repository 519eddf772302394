/*
 * Sensor turns a list of raw readings into converted values held in its DecaMeasurement list,
 * which subclasses fill with their own measurement types. process hands each raw value to the
 * measurement at the same index, then chooses a conversion by that measurement's base type name.
 * Volumetric water and temperature found at earlier indexes are kept and used to convert later
 * soil EC and vapor pressure entries, so the order of the measurements matters. rawData and
 * reProcessData feed the stored raw values back through process, for example with other
 * coefficients.
 */
package com.telderen.sensors

import android.content.Context
import com.telderen.sensors.Converter.StaticMethods

/*
Base class for sensors.

Call process(rawData) to populate the DecaMeasurement objects in measurements.
 */
open class Sensor {
    // Drawable resource id of the sensor image, or of the "noimage" drawable if there is none
    fun imageId(context: Context):Int {
        // getIdentifier returns 0 when no drawable has that name, which triggers the fallback.
        val id: Int = context.resources.getIdentifier(imageName(), "drawable", context.packageName)
        if (id==0) return context.resources.getIdentifier("noimage", "drawable", context.packageName)
        return id
    }
    fun imageName():String {
        // Example: "Millivolt (0-1500 mV input)" becomes "millivolt_0_1500_mv_input"; leading
        // digits are dropped because resource names cannot start with a digit.
        return name.lowercase().replace("(", "").replace(")", "").replace("+", "_").replace("/","_").replace(" ","_").replace("-","_").dropWhile{it.isDigit()}
    }
    open val name: String = "name"
    open val shortName: String = "short_name"
    open val category: SensorCategoryType = SensorCategoryType.OTHER
    open val em60MinimumFirmware: VersionNumber = VersionNumber("1.0.0")

    open val categoryOrder: Int = 0
    open val number: Int = 0 // sensor number
    open var isFirmwareUpdateAvailable = false
    open var status: Int? = null
    open var serialNumber: String? = null
    open var sensorFirmware: VersionNumber? = null
    open var metadata: Int? = null
    open var extraValue: Int? = null
    open var portNumber: Int? = null

    open var measurements: ArrayList<DecaMeasurement> = arrayListOf<DecaMeasurement>()

    fun process(rawData:List<Double>, coefficients:VolWaterCoefficients?=null) {
        // With no measurements the call does nothing; rawData must not have more entries than
        // measurements.
        if (measurements.size==0) return
        // Entries skipped for an error, or past the end of rawData, keep NaN as their processed
        // value.
        resetMeasurements()
        var lastType: DataType
        // These values carry across iterations, so a later measurement can use results from
        // earlier indexes.
        var volWater: Double? = null
        var rawVolWater: Double? = null
        var tempC: Double? = null
        for (index in 0 until rawData.size) {
            val value = rawData[index]

            lastType = measurements[index].baseType
            measurements[index].set(value)

            // The error is checked right after set, so a rejected value is never converted.
            if (measurements[index].error != null) {
                print("Measurement contains error. Skipping processing...")
            } else if (lastType.name == "RAWVOLWATER") {
                // Caller coefficients take priority; otherwise the mineral table is keyed by this
                // sensor's number, and a missing entry throws at the !! on the next line.
                val coefficientsToUse = coefficients ?: Coefficients.mineral[number]
                volWater = VWCModel.volWater(coefficientsToUse!!, measurements[index].decoded())
                rawVolWater = measurements[index].decoded()
               // The raw reading is kept as is when it is the preferred type; otherwise the
               // modelled volumetric water is converted.
               if (measurements[index].preferredType().name=="RAWVOLWATER") {
                    measurements[index].processed = measurements[index].decoded()
                } else {
                    measurements[index].processed = StaticMethods.convertVOLWATER(volWater, measurements[index].preferredType())

                }
            } else if (lastType.name.contains("TEMPC" )) {
                measurements[index].processed = StaticMethods.convert(measurements[index].decoded(), lastType, measurements[index].preferredType())
                tempC = measurements[index].decoded()
            } else if (lastType.name == "SOIL_EC_BULK" && volWater != null ) {
                val isTeros12 : Boolean = number == 103
                measurements[index].processed = StaticMethods.convertSoilEC(
                        measurements[index].decoded(),volWater, rawVolWater, tempC, measurements[index].preferredType(), isTeros12)
            } else if (lastType.name == "VP" && tempC != null) {
                val relHumid = RelativeHumidityModel.relHumid(measurements[index].decoded(),tempC)
                if (measurements[index].preferredType().name=="VP") {
                    measurements[index].processed = measurements[index].decoded()
                } else {
                    measurements[index].processed = StaticMethods.convertRelHumid(relHumid, measurements[index].preferredType())
                }
            } else {
                measurements[index].processed = StaticMethods.convert(measurements[index].decoded(), lastType, measurements[index].preferredType())
            }
        }
    }
    fun resetMeasurements() {
        measurements.forEach {
            it.processed = Double.NaN
        }
    }

    /**
     * Raw values in measurement order, the same layout process expects.
     */
    fun rawData():List<Double> = measurements.map { it.raw }

    // Reprocess the existing raw data of the measurements
    fun reProcessData(coefficients: VolWaterCoefficients?=null) {
        val data = rawData()
        process(data, coefficients)
    }
    /**
     * Joins the units in measurement order, for example "mV, °C".
     */
    fun allUnits():String {
        var retval:String =""
        measurements.forEach {
            val baseType = it.baseType
            if (retval!="") retval = retval + ", "
            retval = retval + baseType.units
        }
        return retval
    }
    fun allDescriptions():String {
        var retval:String =""
        measurements.forEach {
            val baseType = it.baseType
            if (retval!="") retval = retval + ", "
            retval = retval + baseType.header
        }
        return retval
    }
    /**
     * True when no measurement is invalid, including when the list is empty.
     */
    fun allMeasurementsValid():Boolean =
            measurements.filterNot {
               it.isValid()
            }.count() == 0

    /**
     * False for the placeholder subclasses that stand for no sensor, no hardware, or an
     * unsupported or unrecognized sensor.
     */
    val isRealSensor:Boolean get() = this !is SensorNoneSelected &&
                    this !is SensorNoHardware &&
                    this !is SensorUnsupported &&
                    this !is SensorUnrecognized

}
