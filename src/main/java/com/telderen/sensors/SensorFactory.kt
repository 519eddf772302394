/*
 * Builds Sensor instances from the numeric type code of a sensor and groups them for selection
 * lists. make is the one mapping from code to subclass, and codes it does not list fall back to
 * SensorUnrecognized. create wraps make and feeds in raw readings. allSensors and
 * allSelectableSensors scan codes 0 through 255 through make, and selectableSensorsByCategory
 * sorts the selectable ones into fixed category buckets. Every call constructs new sensor objects,
 * so no sensor state is shared between calls.
 */
package com.telderen.sensors

object SensorFactory {
    /**
     * Ten category types in display order, filled once when the object is first used; NOT_LISTED
     * is not among them.
     */
    val categories = ArrayList<SensorCategoryType>()

    init {
        categories.add(SensorCategoryType.NONE_TOP)
        categories.add(SensorCategoryType.WATER_CONTENT)
        categories.add(SensorCategoryType.WATER_POTENTIAL)
        categories.add(SensorCategoryType.ENVIRONMENTAL)
        categories.add(SensorCategoryType.DRAINAGE_AND_DEPTH)
        categories.add(SensorCategoryType.ELECTRICAL_CONDUCTIVITY)
        categories.add(SensorCategoryType.SPECTRAL_REFLECTANCE)
        categories.add(SensorCategoryType.WATER_FLOW)
        categories.add(SensorCategoryType.MISCELLANEOUS)
        categories.add(SensorCategoryType.OTHER)
    }
    fun create(
            number: Int,
            rawData: List<Double>
    ) : Sensor {

        val sensor = make(number)

        // Raw values are handed over only when their count equals the sensor's channel count:
        // SensorESI has five channels, so five values are processed, while four or six leave the
        // measurements reset.
        if (sensor.measurements.count() == rawData.count())
            sensor.process(rawData)
        else
            sensor.resetMeasurements()

        return sensor
    }
    fun make(
            number: Int
    ) : Sensor {

        // Any code not listed here, including negative values and values above 255, yields
        // SensorUnrecognized, the same class that code 1 gives.
        return when (number)  {
            0 -> SensorNoHardware()
            2 -> SensorUnsupported()
            1 -> SensorUnrecognized()
            3 -> SensorDisabled()
            4 -> SensorGenericM4()
            184 -> SensorGenericPulse()
            183 -> SensorGenericFlow()
            135 -> SensorGPS()
            134 -> SensorBarometer()
            136 -> SensorBarometerHR()
            133 -> SensorBattery()
            255 -> SensorNoneSelected()

            121 -> SensorMPS2()
            108 -> SensorMPS6()
            119 -> SensorGS3()
            122 -> Sensor5TE()
            120 -> Sensor5TM()
            249 -> Sensor10HS()
            252 -> SensorEC5()
            91 -> SensorSEN5()
            238 -> SensorTEROS10()
            104 -> SensorTEROS11()
            103 -> SensorTEROS12()
            107 -> SensorTEROS21()
            98 -> SensorTEROS26()
            90 -> SensorTEROS31S()
            97 -> SensorTEROS31D()
            241 -> SensorGS1()

            89 -> SensorATMOS31()
            123 -> SensorATMOS14()
            94 -> SensorREC1()
            92 -> SensorATMOS22()
            93 -> SensorATMOS41()

            71 -> SensorESI()
            63 -> SensorS2411()
            62 -> SensorS2412()
            61 -> SensorS2421()
            60 -> SensorS2422()
            64 -> SensorSI411()
            65 -> SensorSI421()
            66 -> SensorSI431()
            67 -> SensorSI4H1()
            68 -> SensorSI4xx()
            72 -> SensorSN500()
            73 -> SensorSSG2()
            70 -> SensorLEV()
            222 -> SensorPHYTOS31()
            69 -> SensorUMST8()
            95 -> SensorDS2()
            186 -> SensorDavisCup()
            245 -> SensorQSOS()

            117 -> SensorG3DG()
            101 -> SensorCTDDG()
            116 -> SensorCTD()
            113 -> SensorES2()
            109 -> SensorES2F()
            106 -> SensorCTD5()
            105 -> SensorCTD10()

            189 -> SensorECRN50()
            188 -> SensorECRN50Volume()
            187 -> SensorECRN100()

            180 -> SensorFM25_FM40()

            110 -> SensorSRSPr()
            111 -> SensorSRSPi()
            114 -> SensorSRSNr()
            115 -> SensorSRSNi()

            112 -> SensorVP3()
            102 -> SensorVP4()
            250 -> SensorPYR()
            100 -> SensorLI190D()
            240 -> SensorMV3_3_1_5()
            239 -> SensorMV5_3_1_5()
            247 -> Sensor03000MV()
            246 -> Sensor01500MV()
            220 -> SensorPT100()
            221 -> SensorPS1()
            251 -> SensorECT_RT1()

            else -> SensorUnrecognized()

        }
    }

    fun allSensors() : List<Sensor> {
        val result = ArrayList<Sensor>()
        // SensorUnrecognized goes first, and the loop then adds the rest in ascending code order.
        result.add(SensorUnrecognized())
        for (i in 0 until 256) {
            val sensor = make(i)
            // the unrecognized sensor is already listed first
            if (sensor.number != 1)
                result.add(sensor)
        }
        return result
    }

    fun allSelectableSensors(): List<Sensor> {

        val list = ArrayList<Sensor>()
        for (i in 0 until 256) {
            val sensor = SensorFactory.make(i)
            // Unmapped codes build SensorUnrecognized and are dropped here. So are SensorBattery,
            // SensorBarometer, SensorBarometerHR and anything in OTHER or NOT_LISTED, such as
            // SensorESI; the result stays in ascending code order.
            if (sensor !is SensorUnrecognized &&
                sensor !is SensorBattery &&
                sensor !is SensorBarometer &&
                sensor !is SensorBarometerHR &&
                sensor.category != SensorCategoryType.OTHER &&
                sensor.category != SensorCategoryType.NOT_LISTED)
                list.add(sensor)
        }
        return list

    }

    fun selectableSensorsByCategory(): List<SensorCategory> {

        val list = ArrayList<SensorCategory>()

        // Nine buckets in fixed display order; OTHER is left out here and comes separately from
        // otherCategory.
        list.add(SensorCategory(
            SensorCategoryType.NONE_TOP,
            LocalizedString.get("category_NONE_TOP")))

        list.add(SensorCategory(
            SensorCategoryType.WATER_CONTENT,
            LocalizedString.get("category_WATER_CONTENT")))

        list.add(SensorCategory(
            SensorCategoryType.WATER_POTENTIAL,
            LocalizedString.get("category_WATER_POTENTIAL")))

        list.add(SensorCategory(
            SensorCategoryType.ENVIRONMENTAL,
            LocalizedString.get("category_ENVIRONMENTAL")))

        list.add(SensorCategory(
            SensorCategoryType.DRAINAGE_AND_DEPTH,
            LocalizedString.get("category_DRAINAGE_AND_DEPTH")))

        list.add(SensorCategory(
            SensorCategoryType.ELECTRICAL_CONDUCTIVITY,
            LocalizedString.get("category_ELECTRICAL_CONDUCTIVITY")))

        list.add(SensorCategory(
            SensorCategoryType.SPECTRAL_REFLECTANCE,
            LocalizedString.get("category_SPECTRAL_REFLECTANCE")))

        list.add(SensorCategory(
            SensorCategoryType.WATER_FLOW,
            LocalizedString.get("category_WATER_FLOW")))

        list.add(SensorCategory(
            SensorCategoryType.MISCELLANEOUS,
            LocalizedString.get("category_MISCELLANEOUS")))

        // Each selectable sensor goes into the first bucket whose type equals its category, such
        // as SensorFM25_FM40 into WATER_FLOW. A sensor whose category matches none of the nine is
        // silently left out.
        for (sensor in allSelectableSensors()) {
            for (i in 0 until list.count()) {
                if (sensor.category == list[i].type) {
                    list[i].addSensor(sensor)
                    break
                }
            }
        }
        return list

    }

    /**
     * Returns a fresh OTHER bucket to which this method adds no sensors, since
     * allSelectableSensors excludes OTHER sensors.
     */
    fun otherCategory() : SensorCategory {
        return SensorCategory(
            SensorCategoryType.OTHER,
            LocalizedString.get("category_OTHER"))
    }

}
