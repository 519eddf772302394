package com.telderen.sensors

class Converter {
    companion object StaticMethods {

        /**
         * Returned when a target unit is not handled. Negative infinity carries through later
         * arithmetic, so test for it before using a result.
         */
        val errorCode = Double.NEGATIVE_INFINITY
        /**
         * Converts a data point from its base unit. If the two types are the same, the data will
         * be passed through. Unknown base units are passed through unchanged; an unsupported
         * target unit may yield the error code.
         *
         * @param value the raw data point
         * @param baseUnit the current type of the data point
         * @param preferredUnit the type to convert to
         * @return the converted data point
         */
        fun convert(value: Double, baseUnit: DataType, preferredUnit: DataType): Double {
            // Units are compared by name only, so two DataType instances with the same name count
            // as the same unit even if their other fields differ.
            if(baseUnit.name == preferredUnit.name) {
                return value
            }
            // Temperature, millimeter and mile branches ignore preferredUnit and always convert to
            // their one counterpart. Branches that return value leave the reading unchanged for
            // any target.
            when (baseUnit.name) {
                "VOLWATER" -> return convertVOLWATER(value, preferredUnit)
                "PAW" -> return value
                "PWEC" -> return -1.0
                "MILLRAIN" -> return mmToInches(value)
                "DISTANCE_MILES" -> return milesToKilometers(value)
                "DISTANCE_KM" -> return kilometers(value, preferredUnit)
                "LRAIN" -> return LRAIN(value, preferredUnit)
                "MILLCUMULATIVEDRAINAGE" -> return mmToInches(value)
                "LIGHTNING_KM" -> return kilometers(value, preferredUnit)
                "LIGHTNING_MILES" -> return milesToKilometers(value)
                "GRAIN" -> return GRAIN(value, preferredUnit)
                "MLITERS" -> return MLITERS(value, preferredUnit)
                "MILLGROUNDWATERDEPTH" -> return mmToInches(value)
                "INSTANT_PSIG" -> return PRESSURE_PSIG(value, preferredUnit)
                "PRESSURE_PSIG" -> return PRESSURE_PSIG(value, preferredUnit)
                "MILLGROUNDWATERLEVEL" -> return MILLGROUNDWATERLEVEL(value, preferredUnit)
                "SOLARRAD" -> return value
                "SATURATION_EXTRACT" -> return value
                "TEMPC_AIR" -> return celsiusToFahrenheit(value)
                "TEMPF_AIR" -> return fahrenheitToCelsius(value)
                "TEMPC_WATER" -> return celsiusToFahrenheit(value)
                "TEMPF_WATER" -> return fahrenheitToCelsius(value)
                "MILLDRAINAGE" -> return mmToInches(value)
                "TEMPF_TARGET" -> return fahrenheitToCelsius(value)
                "TEMPC_TARGET" -> return celsiusToFahrenheit(value)
                "MINDEW" -> return value
                "MAXRAINRATE" -> return mmToInches(value)
                "MINDEWHI" -> return value
                "TEMPC_RH_SENSOR" -> return celsiusToFahrenheit(value)
                "TEMPF_RH_SENSOR" -> return fahrenheitToCelsius(value)
                "TEMPC_ANEMOMETER" -> return celsiusToFahrenheit(value)
                "TEMPF_ANEMOMETER" -> return fahrenheitToCelsius(value)
                "TEMPC_LOGGER" -> return celsiusToFahrenheit(value)
                "TEMPF_LOGGER" -> return fahrenheitToCelsius(value)
                "DISTANCE_METER" -> return meters(value, preferredUnit)
                "KILOPASCAL" -> return KILOPASCAL(value, preferredUnit)
                "PRESSURE_KPAG" -> return PRESSURE_KPAG(value, preferredUnit)
                "INSTANT_KPAG" -> return PRESSURE_KPAG(value, preferredUnit)
                "TEMPC" -> return celsiusToFahrenheit(value)
                "TEMPF" -> return fahrenheitToCelsius(value)
                "TEMPC_BODY" -> return celsiusToFahrenheit(value)
                "TEMPF_BODY" -> return fahrenheitToCelsius(value)
                "TEMPC_SOIL" -> return celsiusToFahrenheit(value)
                "TEMPF_SOIL" -> return fahrenheitToCelsius(value)
                "MILLIVOLT" -> return value
                "MILLIMOHS" -> return value
                "WINDSPEEDMPS" -> return WINDSPEEDMPS(value, preferredUnit)
                "WINDGUSTS" -> return WINDSPEEDMPS(value, preferredUnit)
            }
            // Base names not listed fall through unchanged and never yield errorCode.
            return value
        }

        /**
         * Converts values that are of the Soil EC Type
         */
        fun convertSoilEC(soilECBulk: Double, volWater: Double?, rawVolWater: Double?, soilTempC: Double?, preferredUnit: DataType, terosOption: Boolean) : Double {
            // Each !! throws only in the branch that reads it. Bulk EC needs none, saturation
            // extract needs all three, and pore water needs rawVolWater, plus soilTempC when
            // terosOption is set.
            return when(preferredUnit.name) {
                "SOIL_EC_BULK" -> soilECBulk
                "SOIL_EC_SAT_EXT" -> SaturationExtractECModel.soilECSatExt(soilECBulk, volWater!!, rawVolWater!!, soilTempC!!, terosOption)
                "SOIL_EC_PORE_WATER" -> if (terosOption) PoreWaterECModelTeros12Model.calculate(soilECBulk, soilTempC!!, rawVolWater!!) else PoreWaterECModel.soilECPoreWater(soilECBulk, rawVolWater!!)
                else -> errorCode
            }
        }

        /**
         * Converts the Relative Humidity value to the data type
         */
        fun convertRelHumid(relHumid: Double, preferredUnit: DataType): Double {
            // PERRELHUMID scales the fraction to percent, so 0.45 becomes 45.0. WATERACT returns
            // the fraction unchanged.
            return when(preferredUnit.name) {
                "RELHUMID" -> relHumid
                "PERRELHUMID" -> relHumid * 100
                "WATERACT" -> relHumid
                else -> errorCode
            }
        }

        /**
         * Converts the VWC value to the data type
         */
        fun convertVOLWATER(vwc: Double, preferredUnit: DataType): Double {
            // ipf is vwc times 12, so 0.25 gives 3.0. CPM divides that by 0.12, which equals vwc
            // times 100, so 0.25 gives 25.0.
            val ipf = 12 * vwc
            return when(preferredUnit.name) {
                "VOLWATER" -> vwc
                "PERVOLWATER" -> vwc * 100
                "CPM" -> ipf / .12
                "IPF" -> ipf
                else -> errorCode

            }

        }
        
        /**
         * Converts the Pressure value in kilopascals to the data type
         */
        private fun KILOPASCAL(kPa: Double, dataType: DataType): Double {
            // PF is log10 of |kPa times 10.20408|, so -100 kPa gives log10(1020.408), about 3.01.
            // Zero returns 0.0 because log10(0) is negative infinity, which would match errorCode.
            // BAR turns 100 kPa into 1.0.
            return when(dataType.name) {
                "PF" -> if(kPa == 0.0) 0.0 else Math.log10(Math.abs(kPa * -10.20408)) //abs() keeps the log defined for negative values
                "KILOPASCAL" -> kPa
                "BAR" -> kPa * .01
                else -> errorCode
            }
        }

        /**
         * Converts the groundwater level in millimeters to the data type
         */
        private fun MILLGROUNDWATERLEVEL(mm: Double, dataType: DataType): Double {
            return when(dataType.name) {
                "INCHGROUNDWATERLEVEL" -> mmToInches(mm)
                "DECIMALFEETWATERLEVEL" -> mmToFeet(mm)
                else -> errorCode
            }
        }

        /**
         * Converts the rainfall in liters to the data type
         */
        private fun LRAIN(liters: Double, dataType: DataType): Double {
            // Liters are the hub unit: GRAIN and MLITERS convert to liters first and reuse this
            // table, so a target added here serves all three. The GRAIN target means gallons.
            return when(dataType.name) {
                "LRAIN" -> liters
                "CUBICFEET" -> litersToCubicFeet(liters)
                "CUBICMETERS" -> litersToCubicMeters(liters)
                "GRAIN" -> litersToGallons(liters)
                "MLITERS" -> litersToMilliliters(liters)
                else -> errorCode
            }
        }

        /**
         * Converts the rainfall in gallons to the data type.
         */
        private fun GRAIN(gallons: Double, dataType: DataType): Double {
            //Convert gallons to liters. Then convert to the correct out format.
            val rainFallInLiters = gallonsToLiters(gallons)
            return LRAIN(rainFallInLiters, dataType)
        }

        /**
         * Converts the rainfall in milliliters to liters and then to the correct type
         */
        private fun MLITERS(milliliters: Double, dataType: DataType): Double {
            //Convert milliliters to liters, then from liters to the correct output format.
            val rainFallInLiters = milliliters / 1000
            return LRAIN(rainFallInLiters, dataType)
        }

        /**
         * Converts the rate in meters per second to the data type
         */
        private fun WINDSPEEDMPS(mps: Double, dataType: DataType): Double {
            // WINDGUSTS shares this table, so speed and gust targets are interchangeable. For
            // example, 10 m/s gives about 36.0 kph and about 22.37 mph.
            return when (dataType.name) {
                "WINDSPEEDKPH" -> mpsTokph(mps)
                "WINDSPEEDMPH" -> mpsTomph(mps)
                "WINDSPEEDMPS" -> mps
                "WINDGUSTS" -> mps
                "WINDGUSTSKPH" -> mpsTokph(mps)
                "WINDGUSTSMPH" -> mpsTomph(mps)
                else -> errorCode
            }
        }

        /**
         * Converts the pressure in psi to the data type
         */
        private fun PRESSURE_PSIG(psi: Double, dataType: DataType): Double {
            // Only kPa targets are handled, and any other target, including the other psi name,
            // yields errorCode. One psi is about 6.895 kPa.
            return when (dataType.name) {
                "INSTANT_KPAG" -> psi * 6.89475729
                "PRESSURE_KPAG" -> psi * 6.89475729
                else -> errorCode
            }
        }

        /**
         * Converts the pressure in kilopascals to the data type
         */
        private fun PRESSURE_KPAG(kPa: Double, dataType: DataType): Double {
            return when (dataType.name) {
                "INSTANT_PSIG" -> kPa / 6.89475729
                "PRESSURE_PSIG" -> kPa / 6.89475729
                else -> errorCode
            }
        }

        /**
         * Converts the distance in kilometers to the data type
         */
        fun kilometers(km: Double, unit: DataType): Double {
            // Unlike the private helpers, an unknown target returns km unchanged rather than
            // errorCode.
            return when(unit.name) {
                "LIGHTNING_MILES" -> kilometersToMiles(km)
                "DISTANCE_METER" -> km * 1000
                "DISTANCE_MILES" -> kilometersToMiles(km)
                else -> km
            }
        }

        /**
         * Converts the distance in meters to the data type
         */
        fun meters(m: Double, unit: DataType): Double {
            // Kilometer and mile targets divide by 1000 first, so 1609 m gives about 1.0 mile.
            return when(unit.name) {
                "LIGHTNING_KM" -> m / 1000
                "LIGHTNING_MILES" -> kilometersToMiles(m / 1000)
                "DISTANCE_KM" -> m / 1000
                "DISTANCE_MILES" -> kilometersToMiles(m / 1000)
                else -> m
            }
        }

        fun celsiusToFahrenheit(celsius: Double): Double {
            return celsius * 1.8 + 32.0
        }

        fun fahrenheitToCelsius(fahrenheit: Double): Double {
            // 0.5555555555555556 is 5/9 as a double, so 212 °F gives 100 °C.
            return (fahrenheit - 32.0) * 0.5555555555555556
        }

        fun gallonsToLiters(gallons: Double): Double {
            return gallons * 3.78541
        }

        fun kilometersToMiles(km: Double): Double {
            return km * 0.621371
        }

        fun litersToCubicFeet(liters: Double): Double {
            return liters * 0.0353146667
        }

        fun litersToCubicMeters(liters: Double): Double {
            return liters * 0.001
        }

        fun litersToGallons(liters: Double): Double {
            return liters / 3.78541
        }

        fun litersToMilliliters(liters: Double): Double {
            return liters * 1000.0
        }

        fun milesToKilometers(miles: Double): Double {
            // Dividing by the same factor that kilometersToMiles multiplies by keeps the two exact
            // inverses apart from rounding.
            return miles / 0.621371
        }

        fun mmToFeet(millimeters: Double): Double {
            // This uses 0.00328 feet per millimeter, so 1000 mm gives 3.28 ft.
            return millimeters * 0.00328
        }

        fun mmToInches(millimeters: Double): Double {
            return millimeters * 0.0393701
        }

        fun mpsTokph(mps: Double): Double {
            // 0.277777778 is 1000/3600, so 1 m/s gives about 3.6 kph.
            return mps / 0.277777778
        }

        fun mpsTomph(mps: Double): Double {
            return mps / 0.44704
        }

    }
}
