/*
 * Builds a fixed catalogue of sensor measurement types and the unit-choice groups layered over
 * them, and serves both from one shared object. The init block creates each DataType once. It
 * registers each one in enumTypes under the same string passed as its first argument, then bundles
 * selected types into PreferenceGroup entries. Each group's Preference options carry a label, a
 * decimals value and one setDefault choice per group. group walks those groups in list order for
 * the first whose contains accepts a name. setPreferences is the only place here that stores a
 * SharedPreferences, and it then asks each group to run getPreferredFromDefaults.
 */
package com.telderen.sensors

import android.content.SharedPreferences

/**
 * Kotlin creates this object lazily and once, on first access, so the init block below has
 * finished building enumTypes and preferenceTypes before group or setPreferences can run. All
 * state lives in the three public vars, which any caller can read or reassign, so code outside
 * this object can replace the catalogue after init.
 */
object DataTypes {
    /**
     * Maps a string key to its DataType. In the map built by init, each key equals the first
     * argument given to that DataType; for example "TEMPF_SOIL" leads to the entry built with
     * keyId 4 and dataRequest 11. HashMap keys are case-sensitive, so "bar" does not find the
     * entry stored under "BAR", and get on a key that was never added returns null.
     */
    var enumTypes : HashMap<String, DataType>
    /**
     * Ordered list of unit-choice groups; its order decides which group the group function returns
     * when more than one could accept a name. Init fills it with twelve groups, Irrigation
     * Pressure first and Wind Speed last. The DataType objects inside its lists are the same
     * objects held by enumTypes, not separate copies built for the groups.
     */
    var preferenceTypes : ArrayList<PreferenceGroup>
    /**
     * Stays null until setPreferences receives a non-null argument. This object assigns it nowhere
     * else, and a later call with null or with no argument leaves the previously stored instance
     * in place.
     */
    var sharedPreferences : SharedPreferences? = null

    /**
     * Returns the first PreferenceGroup, in preferenceTypes order, whose contains returns true for
     * the given name, or null when none does. Because the search stops at the first hit, moving a
     * group earlier in the list changes the result for any name that two groups would both accept.
     */
    fun group (name: String): PreferenceGroup? {
        // find scans the list front to back and only reaches the end on a miss, so with the groups
        // built in init a lookup makes at most twelve contains calls.
        return preferenceTypes.find { group -> group.contains(name) }
    }

    /**
     * The parameter defaults to null, and a null argument makes the whole call a no-op: neither
     * the stored field nor any group is touched. A non-null argument replaces the stored instance
     * first and then runs getPreferredFromDefaults on the groups.
     */
    fun setPreferences (sharedPrefs : SharedPreferences? = null) {
        // The safe call skips the block entirely for null, which is why setPreferences() with no
        // argument changes nothing at all.
        sharedPrefs?.let {
            // Assigned before the loop, so any group that reads DataTypes.sharedPreferences while
            // running getPreferredFromDefaults sees the new instance rather than the previous one
            // or null.
            sharedPreferences = it
            // Visits the groups in list order with one getPreferredFromDefaults call each,
            // including Installation Height/Depth, whose unit lists are empty. A second non-null
            // call repeats the whole pass over all twelve groups.
            preferenceTypes.forEach {group ->
                group.getPreferredFromDefaults()
            }
        }
    }

    /**
     * Builds everything in three steps whose order matters. The DataType values come first,
     * because both the lookup map and the PreferenceGroup lists take those local vals as
     * arguments. enumTypes is filled next, then preferenceTypes. The lists handed to the groups
     * hold the same DataType objects that the map holds.
     */
    init {

        // Both vars are declared without initializers, so they receive empty collections here. The
        // hashMapOf call near the end of init then replaces this map with the full catalogue
        // before init returns.
        enumTypes = hashMapOf()
        // Replaced at the end of init by the list of twelve groups, in the same way as enumTypes;
        // nothing in this block reads it before then.
        preferenceTypes = arrayListOf()

        // Water Content (m^3/m^3), Vol. Water Content Raw, Vol. Water Content (%),
        val volWater = DataType("VOLWATER",
                                "Water Content",
                                " m\u00B3/m\u00B3",
                                "Water Content",
                                "Volumetric Water Content (m\u00B3/m\u00B3)",
                                "trace",
                                keyId = 1,
                                dataRequest = 0)
        // Shares keyId 1 and the "Water Content" second argument with volWater, ipf and
        // rawVolWater; only the suffix, labels and dataRequest 1 tell it apart. In the Water
        // Content group it backs the "%" preference with decimals = 1, whereas volWater backs the
        // default preference with decimals = 3. Its suffix "%" has no leading space, unlike "
        // m³/m³".
        val perVolWater = DataType("PERVOLWATER",
                                    "Water Content",
                                    "%",
                                    "Water Content",
                                    "Percent Volumetric Water Content (%)",
                                    "trace",
                                    keyId = 1,
                                    dataRequest = 1)
        // Third member of the keyId 1 set, with dataRequest 2. The Water Content group lists it
        // under the IPF preference, which passes decimals = 2, between the 3 given for volWater
        // and the 1 given for perVolWater.
        val ipf = DataType("IPF",
                            "Water Content",
                            " IPF",
                            "Water Content",
                            "Volumetric Water Content (IPF)",
                            "trace",
                            keyId = 1,
                            dataRequest = 2)
        // Keeps the "Water Content" second argument and keyId 1. Its short label "Sensor Output"
        // is the same text the generic entry (dataRequest 99) uses, so the short label alone
        // cannot tell the two apart. Its preference in the Water Content group passes decimals = 0
        // and is the last of the four.
        val rawVolWater = DataType("RAWVOLWATER",
                                    "Water Content",
                                    " raw",
                                    "Sensor Output",
                                    "Water Content Raw Sensor Output",
                                    "trace",
                                    keyId = 1,
                                    dataRequest = 3)

        // Matric Potential (kPa, bar, log pF), Suction (log pF)
        val kiloPascal = DataType("KILOPASCAL",
                                    "Matric Potential",
                                    " kPa",
                                    "Matric Potential",
                                    "Matric Potential (kPa)",
                                    "trace",
                                    keyId = 2,
                                    dataRequest = 4)
        // Registered under the key "BAR". That key is not the lowercase "bar" string passed in the
        // sixth position by the precipitation, drainage and volume entries, and since HashMap keys
        // are case-sensitive, those strings never resolve to this entry. It shares keyId 2 with
        // kiloPascal and pf and backs the Bar preference with decimals = 2.
        val bar = DataType("BAR",
                            "Matric Potential",
                            " Bar",
                            "Matric Potential",
                            "Matric Potential (Bar)",
                            "trace",
                            keyId = 2,
                            dataRequest = 5)
        // Third entry with keyId 2. Its second argument still reads "Matric Potential" while its
        // short label is "Suction", so here the two differ, unlike kiloPascal and bar where they
        // match. The pF preference passes decimals = 2, the same as Bar, while kiloPascal's
        // default preference uses 0.
        val pf = DataType("PF",
                            "Matric Potential",
                            " pF",
                            "Suction",
                            "Suction (pF)",
                            "trace",
                            keyId = 2,
                            dataRequest = 6)


        // Solar Radiation (W/m^2)
        val solarRad = DataType("SOLARRAD",
                                "Solar Radiation",
                                " W/m\u00B2",
                                "Solar Radiation",
                                "Solar Radiation (W/m\u00B2)",
                                "trace",
                                keyId = 5,
                                dataRequest = 7)
        // Uses keyId 99999 where solarRad uses 5, and dataRequest 124, far from solarRad's 7.
        // dataRequest values in this file do not follow declaration order, but each value from 0
        // through 133 appears exactly once across the 134 entries. No PreferenceGroup lists any
        // entry whose second argument is "Solar Radiation".
        val solarSwIncident = DataType("SOLAR_SW_INCIDENT",
                                        "Solar Radiation",
                                        " W/m\u00B2",
                                        "Incident Short Wave",
                                        "Incident Short Wave Radiation (W/m\u00B2)",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 124)
        // Second of four short-wave and long-wave entries, with dataRequest 124 to 127. They share
        // the "Solar Radiation" second argument, the " W/m²" suffix, keyId 99999 and "trace" in
        // the sixth position, and differ only in name, labels and dataRequest.
        val solarSwReflected = DataType("SOLAR_SW_REFLECTED",
                                        "Solar Radiation",
                                        " W/m\u00B2",
                                        "Reflected Short Wave",
                                        "Reflected Short Wave Radiation (W/m\u00B2)",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 125)
        // dataRequest 126 follows the two short-wave entries directly. None of these four passes a
        // historical argument, unlike the RH sensor, anemometer and logger temperature entries
        // that also use keyId 99999.
        val solarLwIncident = DataType("SOLAR_LW_INCIDENT",
                "Solar Radiation",
                " W/m\u00B2",
                "Incident Long Wave",
                "Incident Long Wave Radiation (W/m\u00B2)",
                "trace",
                keyId = 99999,
                dataRequest = 126)
        // Last of the 124 to 127 run. The next entry, solarNetRad, continues the numbering at 128
        // but goes back to keyId 5.
        val solarLwReflected = DataType("SOLAR_LW_REFLECTED",
                "Solar Radiation",
                " W/m\u00B2",
                "Reflected Long Wave",
                "Reflected Long Wave Radiation (W/m\u00B2)",
                "trace",
                keyId = 99999,
                dataRequest = 127)
        // Shares keyId 5 with solarRad; these are the only two "Solar Radiation" entries with a
        // keyId other than 99999. solarRadI and solarRadR further down use separate second
        // arguments, "Incident Solar" and "Reflected Solar", instead of this one.
        val solarNetRad = DataType("SOLAR_NET_RAD",
                "Solar Radiation",
                " W/m\u00B2",
                "Net Radiation",
                "Net Radiation (W/m\u00B2)",
                "trace",
                keyId = 5,
                dataRequest = 128)

        // Temperature (C, F) Soil Temperature (C, F), Air Temperature (C, F), RH Sensor Temperature (C, F), Anemometer Temperature (C, F), Logger Temperature (C, F)
        val tempC = DataType("TEMPC",
                            "Temperature",
                            " \u00B0C",
                            "Temperature",
                            "Temperature (\u00B0C)",
                            "trace",
                            keyId = 21,
                            dataRequest = 8)
        // Pairs with tempC on keyId 21. From here to tempFBody, each Celsius/Fahrenheit pair takes
        // consecutive dataRequest values with Celsius on the even one: 8/9, 10/11 and so on up to
        // 22/23. The water and dew point pairs later break that pattern, with Celsius on 129 and
        // 121.
        val tempF = DataType("TEMPF",
                            "Temperature",
                            " \u00B0F",
                            "Temperature",
                            "Temperature (\u00B0F)",
                            "trace",
                            keyId = 21,
                            dataRequest = 9)
        // Soil temperature gets its own keyId 4 rather than tempC's 21, so keyId separates the
        // temperature source while the shared "Temperature" second argument does not. Both soil
        // entries sit in the Temperature group, one in the Celsius preference and one in the
        // Fahrenheit preference.
        val tempCSoil = DataType("TEMPC_SOIL",
                                "Temperature",
                                " \u00B0C",
                                "Soil Temperature",
                                "Soil Temperature (\u00B0C)",
                                "trace",
                                keyId = 4,
                                dataRequest = 10)
        // Fahrenheit partner of tempCSoil on keyId 4 with dataRequest 11. It is listed under the
        // Fahrenheit preference, which does not pass setDefault = true, while its Celsius partner
        // is under the one that does.
        val tempFSoil = DataType("TEMPF_SOIL",
                                "Temperature",
                                " \u00B0F",
                                "Soil Temperature",
                                "Soil Temperature (\u00B0F)",
                                "trace",
                                keyId = 4,
                                dataRequest = 11)
        // The air temperature pair uses keyId 6 and dataRequest 12/13. Like all nine Celsius
        // entries in the Temperature group, it appears in the default preference with decimals =
        // 0.
        val tempCAir = DataType("TEMPC_AIR",
                                    "Temperature",
                                    " \u00B0C",
                                    "Air Temperature",
                                    "Air Temperature (\u00B0C)",
                                    "trace",
                                    keyId = 6,
                                    dataRequest = 12)
        // Fahrenheit partner on keyId 6. Both temperature preferences pass decimals = 0, so
        // choosing between them changes which entries are listed, not the decimals given.
        val tempFAir = DataType("TEMPF_AIR",
                                    "Temperature",
                                    " \u00B0F",
                                    "Air Temperature",
                                    "Air Temperature (\u00B0F)",
                                    "trace",
                                    keyId = 6,
                                    dataRequest = 13)
        // First entry with historical = true. Each entry in this file that passes historical =
        // true also uses keyId 99999, but the reverse does not hold, since the four short-wave and
        // long-wave solar entries use 99999 without it. Despite the flag, it is still listed in
        // the Temperature group's Celsius preference.
        val tempCRhSensor = DataType("TEMPC_RH_SENSOR",
                                        "Temperature",
                                        " \u00B0C",
                                        "RH Sensor Temp",
                                        "RH Sensor Temperature (\u00B0C)",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 14,
                                        historical = true)
        // Fahrenheit partner with dataRequest 15 and the same historical flag. The Temperature
        // group lists both RH sensor entries, one in each preference, just as it does the
        // non-historical pairs.
        val tempFRhSensor = DataType("TEMPF_RH_SENSOR",
                                        "Temperature",
                                        " \u00B0F",
                                        "RH Sensor Temp",
                                        "RH Sensor Temperature (\u00B0F)",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 15,
                                        historical = true)
        // Anemometer pair on dataRequest 16/17, again with keyId 99999 and historical = true.
        // keyId therefore cannot tell it apart from the RH sensor or logger entries; only the
        // name, labels and dataRequest can.
        val tempCAnemometer = DataType("TEMPC_ANEMOMETER",
                                        "Temperature",
                                        " \u00B0C",
                                        "Anemometer Temp",
                                        "Anemometer Temperature (\u00B0C)",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 16,
                                        historical = true)
        // Fahrenheit partner with dataRequest 17. Its short label "Anemometer Temp" matches
        // tempCAnemometer's, so within the pair only the suffix, long label, key and dataRequest
        // differ.
        val tempFAnemometer = DataType("TEMPF_ANEMOMETER",
                                        "Temperature",
                                        " \u00B0F",
                                        "Anemometer Temp",
                                        "Anemometer Temperature (\u00B0F)",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 17,
                                        historical = true)
        // Logger temperature pair on dataRequest 18/19, historical with keyId 99999, like the RH
        // sensor and anemometer pairs.
        val tempCLogger = DataType("TEMPC_LOGGER",
                                    "Temperature",
                                    " \u00B0C",
                                    "Logger Temperature",
                                    "Logger Temperature (\u00B0C)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 18,
                                    historical = true)
        // Fahrenheit partner with dataRequest 19, listed in the Temperature group's Fahrenheit
        // preference with the other eight Fahrenheit entries.
        val tempFLogger = DataType("TEMPF_LOGGER",
                                    "Temperature",
                                    " \u00B0F",
                                    "Logger Temperature",
                                    "Logger Temperature (\u00B0F)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 19,
                                    historical = true)
        // Target temperature breaks the historical run. It has its own keyId 22 and passes no
        // historical argument, matching the soil and air pairs rather than the logger pair above.
        val tempCTarget = DataType("TEMPC_TARGET",
                                    "Temperature",
                                    " \u00B0C",
                                    "Target Temperature",
                                    "Target Temperature (\u00B0C)",
                                    "trace",
                                    keyId = 22,
                                    dataRequest = 20)
        // Fahrenheit partner on keyId 22 with dataRequest 21; like every Fahrenheit entry in the
        // Temperature group, it is under the non-default preference.
        val tempFTarget = DataType("TEMPF_TARGET",
                                    "Temperature",
                                    " \u00B0F",
                                    "Target Temperature",
                                    "Target Temperature (\u00B0F)",
                                    "trace",
                                    keyId = 22,
                                    dataRequest = 21)
        // The body temperature pair returns to keyId 99999 with historical = true on dataRequest
        // 22/23, the last pair of the even/odd Celsius/Fahrenheit run that started at 8.
        val tempCBody = DataType("TEMPC_BODY",
                                    "Temperature",
                                    " \u00B0C",
                                    "Body Temperature",
                                    "Body Temperature (\u00B0C)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 22,
                                    historical = true)
        // Fahrenheit partner with dataRequest 23. The next value, 24, goes to windSpeedMps rather
        // than to another temperature.
        val tempFBody = DataType("TEMPF_BODY",
                                    "Temperature",
                                    " \u00B0F",
                                    "Body Temperature",
                                    "Body Temperature (\u00B0F)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 23,
                                    historical = true)
        // Water temperature sits at dataRequest 129, so here Celsius takes the odd value. It uses
        // keyId 99999 but passes no historical argument, and still belongs to the Temperature
        // group's Celsius preference.
        val tempCWater = DataType("TEMPC_WATER",
                                "Temperature",
                                " \u00B0C",
                                "Water Temperature",
                                "Water Temperature (\u00B0C)",
                                "trace",
                                keyId = 99999,
                                dataRequest = 129)
        // dataRequest 130. This pair completes the eighteen entries the Temperature group lists,
        // nine per preference; the dew point entries further down are not among them.
        val tempFWater = DataType("TEMPF_WATER",
                                "Temperature",
                                " \u00B0F",
                                "Water Temperature",
                                "Water Temperature (\u00B0F)",
                                "trace",
                                keyId = 99999,
                                dataRequest = 130)

        // Wind Speed (m/s, km/h, mph)
        val windSpeedMps = DataType("WINDSPEEDMPS",
                                    "Wind Speed",
                                    " m/s",
                                    "Wind Speed",
                                    "Wind Speed (m/s)",
                                    "trace",
                                    keyId = 7,
                                    dataRequest = 24)
        // Shares keyId 7 with windSpeedMps and windSpeedMph. In the Wind Speed group it is listed
        // with windGustsKph under the km/h preference, so for each unit the speed and gust entries
        // sit in the same preference.
        val windSpeedKph = DataType("WINDSPEEDKPH",
                                    "Wind Speed",
                                    " km/h",
                                    "Wind Speed",
                                    "Wind Speed (km/h)",
                                    "trace",
                                    keyId = 7,
                                    dataRequest = 25)
        // Third speed entry on keyId 7, with dataRequest 26. The mph preference lists it with
        // windGustsMph, and all three wind preferences pass decimals = 0.
        val windSpeedMph = DataType("WINDSPEEDMPH",
                                    "Wind Speed",
                                    " mph",
                                    "Wind Speed",
                                    "Wind Speed (mph)",
                                    "trace",
                                    keyId = 7,
                                    dataRequest = 26)
        // Gust entries use keyId 8, separate from the speed entries' 7. This m/s gust entry has no
        // unit in its name yet carries the " m/s" suffix, and it shares the default m/s preference
        // with windSpeedMps.
        val windGusts = DataType("WINDGUSTS",
                                    "Wind Speed",
                                    " m/s",
                                    "Gust Speed",
                                    "Gusting Wind Speed (m/s)",
                                    "trace",
                                    keyId = 8,
                                    dataRequest = 27)
        // keyId 8 with dataRequest 28; it is the km/h gust partner of windSpeedKph in the Wind
        // Speed group.
        val windGustsKph = DataType("WINDGUSTSKPH",
                                    "Wind Speed",
                                    " km/h",
                                    "Gust Speed",
                                    "Gusting Wind Speed (km/h)",
                                    "trace",
                                    keyId = 8,
                                    dataRequest = 28)
        // keyId 8 with dataRequest 29, the last of the wind entries. The Wind Speed group, last in
        // preferenceTypes, lists all six speed and gust entries.
        val windGustsMph = DataType("WINDGUSTSMPH",
                                    "Wind Speed",
                                    " mph",
                                    "Gust Speed",
                                    "Gusting Wind Speed (mph)",
                                    "trace",
                                    keyId = 8,
                                    dataRequest = 29)

        // Direction (degrees)
        val direction = DataType("DIRECTION",
                                    "Wind Direction",
                                    "\u00B0",
                                    "Wind Direction",
                                    "Wind Direction (degrees)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 30)

        // Relative Humidity (RH, %RH), Vapor Pressure (kPa), Water Activity
        val relHumid = DataType("RELHUMID",
                                    "Relative Humidity & Vapor Pressure",
                                    " RH",
                                    "Relative Humidity",
                                    "Relative Humidity (RH)",
                                    "trace",
                                    keyId = 9,
                                    dataRequest = 31)
        // keyId 9 is shared by six entries: relHumid, this one, vp, waterAct and the two dew point
        // entries declared near the end. All six sit in the Humidity/Vapor Pressure group, each
        // alone in its own preference.
        val perRelHumid = DataType("PERRELHUMID",
                                    "Relative Humidity & Vapor Pressure",
                                    "%",
                                    "Relative Humidity",
                                    "Percent Relative Humidity (%)",
                                    "trace",
                                    keyId = 9,
                                    dataRequest = 32)
        // Although its preference comes first in the Humidity/Vapor Pressure group, it is not the
        // default; relHumid's second preference passes setDefault = true. Position in the
        // preference list and the default are therefore independent.
        val vp = DataType("VP",
                                    "Relative Humidity & Vapor Pressure",
                                    " kPa",
                                    "Vapor Pressure",
                                    "Vapor Pressure (kPa)",
                                    "trace",
                                    keyId = 9,
                                    dataRequest = 33)
        // Fourth keyId 9 entry, with dataRequest 34, backing the Aw preference with decimals = 0.
        val waterAct = DataType("WATERACT",
                                    "Relative Humidity & Vapor Pressure",
                                    " Aw",
                                    "Water Activity",
                                    "Water Activity (Aw)",
                                    "trace",
                                    keyId = 9,
                                    dataRequest = 34)

        // Precipitation (mm, in, mm/h, in/h)
        val millRain = DataType("MILLRAIN",
                                    "Precipitation",
                                    " mm",
                                    "Precipitation",
                                    "Precipitation (mm)",
                                    "bar",
                                    keyId = 10,
                                    dataRequest = 35)
        // Shares keyId 10 with millRain and, like it, passes "bar" in the sixth position, as the
        // per-interval drainage, volume and pulse count entries do, among others. The cumulative
        // drainage entries pass "trace" instead. The Precipitation group lists it with
        // maxRainRateIn under the inch preference, which has decimals = 2.
        val inchRain = DataType("INCHRAIN",
                                    "Precipitation",
                                    " in",
                                    "Precipitation",
                                    "Precipitation (in)",
                                    "bar",
                                    keyId = 10,
                                    dataRequest = 36)
        // A historical entry on keyId 99999 that the Precipitation group still places in the
        // default mm preference together with millRain, so one preference covers both the total
        // and the maximum rate.
        val maxRainRate = DataType("MAXRAINRATE",
                                    "Precipitation",
                                    " mm/h",
                                    "Max Precip Rate",
                                    "Maximum Precipitation Rate (mm/h)",
                                    "bar",
                                    keyId = 99999,
                                    dataRequest = 37,
                                    historical = true)
        // Inch counterpart with dataRequest 38, listed with inchRain under the preference that
        // passes decimals = 2.
        val maxRainRateIn = DataType("MAXRAINRATE_IN",
                                    "Precipitation",
                                    " in/h",
                                    "Max Precip Rate",
                                    "Maximum Precipitation Rate (in/h)",
                                    "bar",
                                    keyId = 99999,
                                    dataRequest = 38,
                                    historical = true)

        // Electrical Conductivity (mS/cm), (for sensors in liquids)
        val milliMohs = DataType("MILLIMOHS",
                                    "Electrical Conductivity (for sensors in liquids)",
                                    " mS/cm",
                                    "EC",
                                    "Electrical Conductivity (mS/cm)",
                                    "trace",
                                    keyId = 19,
                                    dataRequest = 39)
        // Uses keyId 20 where milliMohs uses 19, though both share the second argument and the "
        // mS/cm" suffix. No PreferenceGroup lists either of them, unlike the three soil EC entries
        // below.
        val weightedEc = DataType("WEIGHTED_EC",
                                    "Electrical Conductivity (for sensors in liquids)",
                                    " mS/cm",
                                    "Weighted EC",
                                    "Weighted Electrical Conductivity (mS/cm)",
                                    "trace",
                                    keyId = 20,
                                    dataRequest = 40)

        // Soil EC (Saturation Extract and more)
        val soilEcSatExt = DataType("SOIL_EC_SAT_EXT",
                                    "Soil & Media Electrical Conductivity",
                                    " mS/cm",
                                    "Saturation Extract EC",
                                    "Soil & Media EC (saturation extract mS/cm)",
                                    "trace",
                                    keyId = 3,
                                    dataRequest = 41)
        // The soil EC entries share keyId 3 and the " mS/cm" suffix; they differ by label and by
        // which Soil & Media EC preference lists them. This pore water entry backs the second
        // preference, with decimals = 0.
        val soilEcPoreWater = DataType("SOIL_EC_PORE_WATER",
                                            "Soil & Media Electrical Conductivity",
                                            " mS/cm",
                                            "Pore Water EC",
                                            "Soil & Media EC (pore water mS/cm)",
                                            "trace",
                                            keyId = 3,
                                            dataRequest = 42)
        // Third keyId 3 entry, with dataRequest 43. All three Soil & Media EC preferences pass
        // decimals = 0, and the saturation extract one is marked default.
        val soilEcBulk = DataType("SOIL_EC_BULK",
                                    "Soil & Media Electrical Conductivity",
                                    " mS/cm",
                                    "Bulk EC",
                                    "Soil & Media EC (bulk mS/cm) ",
                                    "trace",
                                    keyId = 3,
                                    dataRequest = 43)

        // Drainage (mm, in)
        val millDrainage = DataType("MILLDRAINAGE",
                                    "Drainage",
                                    " mm",
                                    "Drainage",
                                    "Drainage (mm)",
                                    "bar",
                                    keyId = 11,
                                    dataRequest = 44)
        // Shares keyId 11 with millDrainage. In the Drainage/Water Level group it is one of three
        // inch entries that back the inch preference with decimals = 2, against 0 for the default
        // mm preference.
        val inchDrainage = DataType("INCHDRAINAGE",
                                    "Drainage",
                                    " in",
                                    "Drainage",
                                    "Drainage (in)",
                                    "bar",
                                    keyId = 11,
                                    dataRequest = 45)

        // Cumulative Drainage (mm, in)
        val millCumulativeDrainage = DataType("MILLCUMULATIVEDRAINAGE",
                                                "Drainage",
                                                " mm",
                                                "Cumulative Drainage",
                                                "Cumulative Drainage (mm)",
                                                "trace",
                                                keyId = 12,
                                                dataRequest = 46)
        // Cumulative drainage uses keyId 12 and "trace" in the sixth position, where the
        // per-interval drainage pair uses "bar". It is grouped with inchDrainage and
        // inchGroundwaterLevel under the same inch preference.
        val inchCumulativeDrainage = DataType("INCHCUMULATIVEDRAINAGE",
                                                "Drainage",
                                                " in",
                                                "Cumulative Drainage",
                                                "Cumulative Drainage (in)",
                                                "trace",
                                                keyId = 12,
                                                dataRequest = 47)

        // DRAINAGE CHAMBER LEVEL
        val chamberLevel = DataType("CHAMBER_LEVEL",
                                    "Drainage",
                                    "",
                                    "Chamber Level",
                                    "Chamber Level (counts)",
                                    "trace",
                                    keyId = 13,
                                    dataRequest = 48)

        // Percent Full
        val percentFull = DataType("PERCENTFULL",
                                    "Drainage",
                                    "%",
                                    "Percent Full",
                                    "Percent Full Chamber",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 49,
                                    historical = true)

        // Water Level (mm, in)
        val millGroundwaterLevel = DataType("MILLGROUNDWATERLEVEL",
                                            "Water Level",
                                            " mm",
                                            "Water Level",
                                            "Water Level (mm)",
                                            "trace",
                                            keyId = 14,
                                            dataRequest = 50)
        // keyId 14, shared with millGroundwaterLevel. Its second argument is "Water Level", not
        // "Drainage", yet the Drainage/Water Level group lists it with the drainage entries, so
        // group membership does not follow the second argument. chamberLevel and percentFull,
        // which do carry "Drainage", are in no group.
        val inchGroundwaterLevel = DataType("INCHGROUNDWATERLEVEL",
                                    "Water Level",
                                    " in",
                                    "Water Level",
                                    "Water Level (in)",
                                    "trace",
                                    keyId = 14,
                                    dataRequest = 51)

        // Volume (liters, cubic meters, gallons)
        val lRain = DataType("LRAIN",
                                    "Volume",
                                    " liters",
                                    "Volume",
                                    "Volume (liters)",
                                    "bar",
                                    keyId = 15,
                                    dataRequest = 52)
        // The volume entries share keyId 15 and "bar". This one backs the m³ preference, the only
        // Volume preference with decimals = 3; liters and gallons use 0 and cubic feet uses 1.
        val cubicMeters = DataType("CUBICMETERS",
                                    "Volume",
                                    " m\u00B3",
                                    "Volume",
                                    "Volume (m\u00B3)",
                                    "bar",
                                    keyId = 15,
                                    dataRequest = 53)
        // dataRequest 54. It backs the ft³ preference, which passes decimals = 1 and is the last
        // of the four Volume preferences.
        val cubicFeet = DataType("CUBICFEET",
                "Volume",
                " ft\u00B3",
                "Volume",
                "Volume (ft\u00B3)",
                "bar",
                keyId = 15,
                dataRequest = 54)
        // Registered under "GRAIN" with the suffix " gallons" and keyId 15. The Volume group lists
        // it second, right after lRain, in both its units list and its preferences, whereas the
        // declaration order here puts it last.
        val grain = DataType("GRAIN",
                "Volume",
                " gallons",
                "Volume",
                "Volume (US gallons)",
                "bar",
                keyId = 15,
                dataRequest = 55)

        // Gauge Pressure (kPag, psig), Instant Gauge Pressure (kPag, psig)
        val pressurePsig = DataType("PRESSURE_PSIG",
                                    "Gauge Pressure",
                                    " psig",
                                    "Average Pressure",
                                    "Average Gauge Pressure (psig)",
                                    "trace",
                                    keyId = 16,
                                    dataRequest = 56)
        // Shares keyId 16 with pressurePsig. The Irrigation Pressure group, first in
        // preferenceTypes, pairs it with instantKpag in its default kPag preference.
        val pressureKpag = DataType("PRESSURE_KPAG",
                                    "Gauge Pressure",
                                    " kPag",
                                    "Average Pressure",
                                    "Average Gauge Pressure (kPag)",
                                    "trace",
                                    keyId = 16,
                                    dataRequest = 57)
        // The instant pressure entries are historical and use keyId 99999 instead of 16. The psig
        // preference still lists this one beside pressurePsig, so the average and instant readings
        // for one unit share a preference.
        val instantPsig = DataType("INSTANT_PSIG",
                                    "Gauge Pressure",
                                    " psig",
                                    "Instant Pressure",
                                    "Instant Gauge Pressure (psig)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 58,
                                    historical = true)
        // dataRequest 59, the kPag instant partner, listed with pressureKpag in the default
        // preference; both pressure preferences pass decimals = 0.
        val instantKpag = DataType("INSTANT_KPAG",
                                    "Gauge Pressure",
                                    " kPag",
                                    "Instant Pressure",
                                    "Instant Gauge Pressure (kPag)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 59,
                                    historical = true)
        // Lightning Counts, Average Lightning Distance (km, miles)
        val lightningCount = DataType("LIGHTNING_COUNT",
                                    "Lightning",
                                    "",
                                    "Lightning Activity",
                                    "Lightning Activity (counts)",
                                    "bar",
                                    keyId = 23,
                                    dataRequest = 60)
        // A historical entry on keyId 99999, while lightningCount has keyId 23 and "bar". The
        // Distance group holds only the two lightning distance entries, with this one under the
        // default km preference. distanceMeter and distanceFeet, despite their "Distance" second
        // argument, are in no group.
        val lightningKm = DataType("LIGHTNING_KM",
                "Lightning",
                " km",
                "Lightning Distance",
                "Average Lightning Distance (km)",
                "trace",
                keyId = 99999,
                dataRequest = 61,
                historical = true)
        // Miles partner with dataRequest 62, in the Distance group's non-default preference. Both
        // Distance preferences pass decimals = 0.
        val lightningMiles = DataType("LIGHTNING_MILES",
                "Lightning",
                " miles",
                "Lightning Distance",
                "Average Lightning Distance (miles)",
                "trace",
                keyId = 99999,
                dataRequest = 62,
                historical = true)

        // Atmospheric Pressure (kPa), Absolute Pressure (kPa)
        val atmosKpa = DataType("ATMOS_KPA",
                                    "Atmospheric Pressure",
                                    " kPa",
                                    "Atmospheric Pressure",
                                    "Atmospheric Pressure (kPa)",
                                    "trace",
                                    keyId = 17,
                                    dataRequest = 63)
        // Shares the "Atmospheric Pressure" second argument and the " kPa" suffix with atmosKpa
        // but takes its own keyId 18. These two are therefore not unit variants on one keyId the
        // way the temperature pairs are.
        val absoluteKpa = DataType("ABSOLUTE_KPA",
                                    "Atmospheric Pressure",
                                    " kPa",
                                    "Absolute Pressure",
                                    "Absolute Pressure (kPa)",
                                    "trace",
                                    keyId = 18,
                                    dataRequest = 64)
        // Third entry in this category, historical with keyId 99999. None of the three atmospheric
        // entries is listed in a PreferenceGroup.
        val referenceKpa = DataType("REFERENCE_KPA",
                                    "Atmospheric Pressure",
                                    " kPa",
                                    "Reference Pressure",
                                    "Reference Pressure (kPa)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 65,
                                    historical = true)

        // SPECTRAL REFL INDICES
        val si532I = DataType("SI_532_I",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9",
                " 532 nm Irradiance",
                "Spectral Irradiance at 532 nm",
                "trace",
                keyId = 26,
                dataRequest = 66)
        // The eight spectral irradiance and radiance entries take keyIds 26 to 33, one each in
        // declaration order, and dataRequest 66 to 73 in the same order. Like the other spectral
        // entries, none is in a PreferenceGroup.
        val si570I = DataType("SI_570_I",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9",
                " 570 nm Irradiance",
                "Spectral Irradiance at 570 nm",
                "trace",
                keyId = 27,
                dataRequest = 67)
        // keyId 28 with dataRequest 68. All four irradiance entries use the same W·m⁻²·nm⁻¹
        // suffix.
        val si800I = DataType("SI_800_I",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9",
                " 810 nm Irradiance",
                "Spectral Irradiance at 810 nm",
                "trace",
                keyId = 28,
                dataRequest = 68)
        // keyId 29 with dataRequest 69, the last irradiance entry before the radiance ones begin
        // at keyId 30.
        val si630I = DataType("SI_630_I",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9",
                " 650 nm Irradiance",
                "Spectral Irradiance at 650 nm",
                "trace",
                keyId = 29,
                dataRequest = 69)
        // The radiance entries extend the irradiance suffix with ·sr⁻¹. This one uses keyId 30 and
        // dataRequest 70.
        val si532R = DataType("SI_532_R",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9\u00B7sr\u207B\u00B9",
                " 532 nm Radiance",
                "Spectral Radiance at 532 nm",
                "trace",
                keyId = 30,
                dataRequest = 70)
        // keyId 31 with dataRequest 71; it shares its suffix with the three other radiance
        // entries.
        val si570R = DataType("SI_570_R",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9\u00B7sr\u207B\u00B9",
                " 570 nm Radiance",
                "Spectral Radiance at 570 nm",
                "trace",
                keyId = 31,
                dataRequest = 71)
        // keyId 32 with dataRequest 72, the third radiance entry.
        val si800R = DataType("SI_800_R",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9\u00B7sr\u207B\u00B9",
                " 810 nm Radiance",
                "Spectral Radiance at 810 nm",
                "trace",
                keyId = 32,
                dataRequest = 72)
        // keyId 33 with dataRequest 73, closing the run of spectral keyIds. ndvi and pri below use
        // 24 and 25, which are numerically lower, so keyId order and declaration order differ.
        val si630R = DataType("SI_630_R",
                "Spectral Reflectance Indices",
                " W\u00B7m\u207B\u00B2\u00B7nm\u207B\u00B9\u00B7sr\u207B\u00B9",
                " 650 nm Radiance",
                "Spectral Radiance at 650 nm",
                "trace",
                keyId = 33,
                dataRequest = 73)
        // keyId 24 with dataRequest 74, declared after the entries holding keyIds 26 to 33.
        val ndvi = DataType("NDVI",
                            "Spectral Reflectance Indices",
                            "",
                            "NDVI",
                            "Normalized Difference Vegetation Index",
                            "trace",
                            keyId = 24,
                            dataRequest = 74)
        // keyId 25 with dataRequest 75; it shares "Spectral Reflectance Indices" as its second
        // argument with ndvi.
        val pri = DataType("PRI",
                            "Spectral Reflectance Indices",
                            "",
                            "PRI",
                            "Photochemical Reflectance Index",
                            "trace",
                            keyId = 25,
                            dataRequest = 75)
        // Historical with keyId 99999. Its short and long labels are the same string, as with
        // alphaForPri below.
        val alphaForNdvi = DataType("ALPHA_FOR_NDVI",
                                    "Spectral Reflectance Indices",
                                    "",
                                    "\u03B1 for NDVI",
                                    "\u03B1 for NDVI",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 76,
                                    historical = true)
        // dataRequest 77, pairing with alphaForNdvi; both are historical and in no group.
        val alphaForPri = DataType("ALPHA_FOR_PRI",
                                    "Spectral Reflectance Indices",
                                    "",
                                    "\u03B1 for PRI",
                                    "\u03B1 for PRI",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 77,
                                    historical = true)
        // Keeps the "Spectral Reflectance Indices" second argument at dataRequest 78.
        // srsOrientation below uses a second argument of its own, "Orientation Angle", a degree
        // suffix and dataRequest 123.
        val srsRotation = DataType("SRS_ROTATION",
                                    "Spectral Reflectance Indices",
                                    "",
                                    "Orientation",
                                    "Orientation",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 78,
                                    historical = true)
        // Declared here beside srsRotation but numbered 123, just before the short-wave solar
        // entry at 124. Both orientation entries are historical with keyId 99999.
        val srsOrientation = DataType("SRS_ORIENTATION",
                "Orientation Angle",
                "\u00B0",
                "Orientation Angle",
                "Orientation Angle (degrees)",
                "trace",
                keyId = 99999,
                dataRequest = 123,
                historical = true)


        // leaf wetness
        val mindew = DataType("MINDEW",
                                "Leaf Wetness",
                                " min",
                                "Leaf Wetness",
                                "Leaf Wetness (minutes)",
                                "bar",
                                keyId = 34,
                                dataRequest = 79)
        // keyId 35, next to mindew's 34. Both pass "bar" and the " min" suffix.
        val mindewHi = DataType("MINDEWHI",
                                "Leaf Wetness",
                                " min",
                                "Leaf Wetness (high)",
                                "Leaf Wetness High Threshold (minutes)",
                                "bar",
                                keyId = 35,
                                dataRequest = 80)
        // keyId 36 under the same "Leaf Wetness" second argument, but with "trace" rather than
        // "bar".
        val wetness = DataType("WETNESS",
                                "Leaf Wetness",
                                "",
                                "Wetness Level",
                                "Wetness Level (counts)",
                                "trace",
                                keyId = 36,
                                dataRequest = 81)
        // Pulse counts
        val pulseCount = DataType("PULSECOUNT",
                                    "Generic Pulse Counts",
                                    "",
                                    "Pulse Counts",
                                    "Pulse Counts",
                                    "bar",
                                    keyId = 38,
                                    dataRequest = 82)
        // Historical with keyId 99999 and "bar", next to pulseCount's keyId 38.
        val maxPulseRate = DataType("MAXPULSERATE",
                                    "Generic Pulse Counts",
                                    " pulses/h",
                                    "Max Pulse Rate",
                                    "Max Pulse Rate (pulses/h)",
                                    "bar",
                                    keyId = 99999,
                                    dataRequest = 83,
                                    historical = true)
        // keyId 39 with dataRequest 84, also passing "bar".
        val flowCount = DataType("FLOW_COUNT",
                                    "Generic Pulse Counts",
                                    "",
                                    "Flow Counts",
                                    "Flow Counts",
                                    "bar",
                                    keyId = 39,
                                    dataRequest = 84)
        // Historical partner of flowCount with dataRequest 85. It shares the " pulses/h" suffix
        // with maxPulseRate.
        val maxFlowRate = DataType("MAXFLOWRATE",
                                    "Generic Pulse Counts",
                                    " pulses/h",
                                    "Max Flow Rate",
                                    "Max Flow Rate (pulses/h)",
                                    "bar",
                                    keyId = 99999,
                                    dataRequest = 85,
                                    historical = true)
        // Photosynthetic Photon Flux Density (PPFD)
        val par = DataType("PAR",
                            "Photosynthetic Photon Flux Density",
                            " \u00B5mol\u00B7m\u207B\u00B2\u00B7s\u207B\u00B9",
                            "PPFD",
                            "Photosynthetic Photon Flux Density (\u00B5mol\u00B7m\u207B\u00B2\u00B7s\u207B\u00B9)",
                            "trace",
                            keyId = 40,
                            dataRequest = 86)
        // Battery
        val battery = DataType("BATTERY",
                                "Battery",
                                "%",
                                "Battery Percent",
                                "Battery Percent",
                                "trace",
                                keyId = 42,
                                dataRequest = 87)
        // keyId 43, one above battery's 42. The two battery entries do not share a keyId, unlike
        // unit pairs such as tempC and tempF.
        val batteryMv = DataType("BATTERY_MV",
                                    "Battery",
                                    " mV",
                                    "Battery Voltage",
                                    "Battery Voltage (mV)",
                                    "trace",
                                    keyId = 43,
                                    dataRequest = 88)

        // Millivolts
        val milliVolt = DataType("MILLIVOLT",
                                    "Millivolts",
                                    " mV",
                                    "Millivolts",
                                    "Millivolts",
                                    "trace",
                                    keyId = 41,
                                    dataRequest = 89)
        // LEVEL SENSOR
        val accelerometerX = DataType("ACCELEROMETER_X",
                                        "Level Sensor",
                                        "\u00B0",
                                        "X-axis Level",
                                        "Degrees From Level X-axis",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 90,
                                        historical = true)
        // Historical with keyId 99999 and dataRequest 91. The X and Y entries share the degree
        // suffix and the "Level Sensor" second argument.
        val accelerometerY = DataType("ACCELEROMETER_Y",
                                        "Level Sensor",
                                        "\u00B0",
                                        "Y-axis Level",
                                        "Degrees From Level Y-axis",
                                        "trace",
                                        keyId = 99999,
                                        dataRequest = 91,
                                        historical = true)

        // Distance
        val distanceMeter = DataType("DISTANCE_METER",
                                        "Distance",
                                        " m",
                                        "Distance",
                                        "Distance (meter)",
                                        "trace",
                                        keyId = 45,
                                        dataRequest = 92)
        // Shares keyId 45 with distanceMeter, as other unit pairs do. Unlike the lightning
        // distances, these two are not in the Distance group.
        val distanceFeet = DataType("DISTANCE_FEET",
                                    "Distance",
                                    " ft",
                                    "Distance",
                                    "Distance (feet)",
                                    "trace",
                                    keyId = 45,
                                    dataRequest = 93)

        // Charge, Milliamps
        val chargeMa = DataType("CHARGE_MA",
                                    "Charge Current",
                                    " mA",
                                    "Milliamps",
                                    "Milliamps Charge Current",
                                    "trace",
                                    keyId = 46,
                                    dataRequest = 94)

        // RSSI (dBm, percent)
        val rssiDbm = DataType("RSSI_DBM",
                                "Signal Strength",
                                " dBm",
                                "Signal Strength",
                                "Signal Strength (dBm)",
                                "trace",
                                keyId = 47,
                                dataRequest = 95)
        // keyId 47, shared with rssiDbm. The suffix "%" has no leading space, while " dBm" does.
        val rssiPercent = DataType("RSSI_PERCENT",
                                    "Signal Strength",
                                    "%",
                                    "Signal Strength",
                                    "Percent Signal Strength",
                                    "trace",
                                    keyId = 47,
                                    dataRequest = 96)
        // Attempts
        val attempts = DataType("ATTEMPTS",
                                "Transmission Attempts",
                                "",
                                "Attempts",
                                "Transfer Attempts",
                                "bar",
                                keyId = 48,
                                dataRequest = 97)
        // SECONDS
        val seconds = DataType("SECONDS",
                                "Seconds",
                                " s",
                                "Seconds",
                                "Seconds",
                                "trace",
                                keyId = 49,
                                dataRequest = 98)
        // GENERIC
        val generic = DataType("GENERIC",
                                "Generic Sensor Output",
                                "",
                                "Sensor Output",
                                "Sensor Output",
                                "trace",
                                keyId = 44,
                                dataRequest = 99)
        // Irrigation On Time
        val minIrr = DataType("MINIRR",
                                "Irrigation On Time",
                                " min",
                                "Irrigation On Time",
                                "Irrigation On Time (minutes)",
                                "bar",
                                keyId = 37,
                                dataRequest = 100)
        // Switches
        val switchState = DataType("SWITCH_STATE",
                                    "Switch State",
                                    "",
                                    "Switch State",
                                    "Switch State",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 101,
                                    historical = true)

        // meta data
        val meta = DataType("META",
                            "Metadata",
                            "",
                            "Sensor Metadata",
                            "Sensor Metadata",
                            "trace",
                            keyId = 99999,
                            dataRequest = 102,
                            historical = true)
        // Error Code
        val error = DataType("ERROR",
                            "Sensor Error Code",
                            "",
                            "Sensor Error",
                            "Sensor Error",
                            "trace",
                            keyId = 99999,
                            dataRequest = 131,
                            historical = true)

        // From here through decimalFeetWaterLevel, each entry passes historical = false explicitly
        // and uses keyId 99999, which again shows that keyId 99999 does not imply historical =
        // true.
        val paw = DataType("PAW",
                            "Plant Available Water",
                            "% PAW",
                            "PAW",
                            "Percent Plant Available Water",
                            "trace",
                            keyId = 99999,
                            dataRequest = 103,
                            historical = false)

        // Passes "bar" in the sixth position, unlike the other entries in this run that pass
        // historical = false explicitly, all of which use "trace".
        val et0 = DataType("ET0",
                            "Reference ET",
                            " mm",
                            "Reference ET",
                            "Reference Evapotranspiration (mm)",
                            "bar",
                            keyId = 99999,
                            dataRequest = 104,
                            historical = false)

        // dataRequest 105, with the same text for the short and long labels.
        val gdd = DataType("GDD",
                            "Growing Degree Day",
                            "",
                            "GDD",
                            "Growing Degree Day",
                            "trace",
                            keyId = 99999,
                            dataRequest = 105,
                            historical = false)
        // dataRequest 106. The suffix and the long label both use mol/m²d.
        val dli = DataType("DLI",
                            "Daily Light Integral",
                            " mol/m\u00B2d",
                            "DLI",
                            "Daily Light Integral (mol/m\u00B2d)",
                            "trace",
                            keyId = 99999,
                            dataRequest = 106,
                            historical = false)

        // Has its own "Vapor Pressure Deficit" second argument and is not in the Humidity/Vapor
        // Pressure group, even though vp in that group shares the " kPa" suffix.
        val vpd = DataType("VPD",
                            "Vapor Pressure Deficit",
                            " kPa",
                            "VPD",
                            "Vapor Pressure Deficit (kPa)",
                            "trace",
                            keyId = 99999,
                            dataRequest = 107,
                            historical = false)

        // Uses the same " m³/m³" suffix as volWater, but keyId 99999 and no PreferenceGroup, so
        // the Water Content group does not list it.
        val delta = DataType("DELTA",
                            "VWC Delta",
                            " m\u00B3/m\u00B3",
                            "VWC Delta",
                            "VWC Delta (m\u00B3/m\u00B3)",
                            "trace",
                            keyId = 99999,
                            dataRequest = 108,
                            historical = false)

        // dataRequest 109 with the suffix " h", the last of the run from 103 to 109 declared in
        // numeric order.
        val chillH = DataType("CHILLH",
                                "Chill Hours",
                                " h",
                                "Chill Hours",
                                "Chill Hours",
                                "trace",
                                keyId = 99999,
                                dataRequest = 109,
                                historical = false)

        // Groundwater depth (mm, ft)
        val millGroundwaterDepth = DataType("MILLGROUNDWATERDEPTH",
                                            "Groundwater Depth",
                                            " mm",
                                            "Groundwater Depth",
                                            "Groundwater depth (mm)",
                                            "trace",
                                            keyId = 99999,
                                            dataRequest = 110,
                                            historical = false)

        // Shares the "Groundwater Depth" second argument with millGroundwaterDepth on dataRequest
        // 110/111. Neither is in the Drainage/Water Level group, which holds millGroundwaterLevel
        // and inchGroundwaterLevel instead.
        val decimalFeetWaterLevel = DataType("DECIMALFEETWATERLEVEL",
                                                "Groundwater Depth",
                                                " ft",
                                                "Groundwater Depth",
                                                "Groundwater Depth (ft)",
                                                "trace",
                                                keyId = 99999,
                                                dataRequest = 111,
                                                historical = false)

        // Dielectric perm IDs
        val dielectPerm = DataType("DIELECTPERM",
                "Dielectric Permittivity",
                "",
                "Dielectric Permittivity",
                "Apparent Dielectric Permittivity",
                "trace",
                keyId = 99999,
                dataRequest = 112)

        // CO2 PPM
        val ppmCo2 = DataType("PPM_CO2",
                                "CO2 PPM", " ppm",
                                "CO\u2082 Concentration",
                                "CO\u2082 Concentration (ppm)",
                                "trace",
                                keyId = 99999,
                                dataRequest = 113)

        // The second argument "Incident Solar" separates it from the "Solar Radiation" entries,
        // including solarSwIncident, which uses the same " W/m²" suffix.
        val solarRadI = DataType("SOLARRADI",
                                "Incident Solar",
                                " W/m\u00B2",
                                "Incident Solar",
                                "Incident Solar Radiation (W/m\u00B2)",
                                "trace",
                                keyId = 99999,
                                dataRequest = 114)

        // dataRequest 115, mirroring solarRadI with "Reflected Solar" as its own second argument.
        val solarRadR = DataType("SOLARRADR",
                                "Reflected Solar",
                                " W/m\u00B2",
                                "Reflected Solar",
                                "Reflected Solar Radiation (W/m\u00B2)",
                                "trace",
                                keyId = 99999,
                                dataRequest = 115)

        // dataRequest 116 with an explicit historical = false and keyId 99999, like
        // displacementResolution below.
        val displacementRange = DataType("DISPLACEMENT_RANGE",
                "Displacement Range",
                "",
                "Displacement Range",
                "Displacement Range",
                "trace",
                keyId = 99999,
                dataRequest = 116,
                historical = false)

        val displacementResolution = DataType("DISPLACEMENT_RESOLUTION",
                "Displacement Resolution",
                " \u03BCm",
                "Displacement Resolution",
                "Displacement Resolution",
                "trace",
                keyId = 99999,
                dataRequest = 117,
                historical = false)

        // pH, Brix, Moisture Content
        val ph = DataType("PH",
                            "pH",
                            " pH",
                            "pH",
                            "pH",
                            "trace",
                            keyId = 99999,
                            dataRequest = 118,
                            historical = false)

        // The suffix " %" keeps a leading space, unlike the "%" used by perVolWater, perRelHumid,
        // battery and rssiPercent.
        val brix = DataType("BRIX",
                            "Brix",
                            " %",
                            "Brix",
                            "Brix",
                            "trace",
                            keyId = 99999,
                            dataRequest = 119,
                            historical = false)

        // dataRequest 120, with the same " %" suffix form as brix.
        val mc = DataType("MC",
                            "Moisture Content",
                            " %",
                            "Moisture Content",
                            "Moisture Content",
                            "trace",
                            keyId = 99999,
                            dataRequest = 120,
                            historical = false)

        // Dew point carries the "Relative Humidity & Vapor Pressure" second argument and keyId 9,
        // so the Humidity/Vapor Pressure group lists it rather than the Temperature group, even
        // with a °C suffix. dataRequest 121 puts Celsius on the odd value.
        val tempCDew = DataType("TEMPC_DEW",
                                    "Relative Humidity & Vapor Pressure",
                                    " \u00B0C",
                                    "Dew Point",
                                    "Dew Point (\u00B0C)",
                                    "trace",
                                    keyId = 9,
                                    dataRequest = 121)

        // dataRequest 122, the last keyId 9 entry. Its preference in the humidity group passes
        // decimals = 0.
        val tempFDew = DataType("TEMPF_DEW",
                                    "Relative Humidity & Vapor Pressure",
                                    " \u00B0F",
                                    "Dew Point",
                                    "Dew Point (\u00B0F)",
                                    "trace",
                                    keyId = 9,
                                    dataRequest = 122)

        // Lowercase second argument "swe", dataRequest 132, keyId 99999 and no historical
        // argument.
        val swe = DataType("SWE",
                                    "swe",
                                    " mm",
                                    "SWE",
                                    "Snow Water Equivalent (mm)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 132)

        // Highest dataRequest, 133, historical with keyId 99999, and the last entry added to
        // enumTypes below.
        val loadKg = DataType("LOAD_KG",
                                    "load cell mass",
                                    " kg",
                                    "Load Cell",
                                    "Load Cell (kg)",
                                    "trace",
                                    keyId = 99999,
                                    dataRequest = 133,
                                    historical = true)

        // lookup of data types by name
        enumTypes = hashMapOf("VOLWATER" to volWater,
                                "PERVOLWATER" to perVolWater,
                                "IPF" to ipf,
                                "RAWVOLWATER" to rawVolWater,
                                "KILOPASCAL" to kiloPascal,
                                "BAR" to bar,
                                "PF" to pf,
                                "SOLARRAD" to solarRad,
                                "SOLAR_SW_INCIDENT" to solarSwIncident,
                                "SOLAR_SW_REFLECTED" to solarSwReflected,
                                "SOLAR_LW_INCIDENT" to solarLwIncident,
                                "SOLAR_LW_REFLECTED" to solarLwReflected,
                                "SOLAR_NET_RAD" to solarNetRad,
                                "TEMPC" to tempC,
                                "TEMPF" to tempF,
                                "TEMPC_SOIL" to tempCSoil,
                                "TEMPF_SOIL" to tempFSoil,
                                "TEMPC_AIR" to tempCAir,
                                "TEMPF_AIR" to tempFAir,
                                "TEMPC_RH_SENSOR" to tempCRhSensor,
                                "TEMPF_RH_SENSOR" to tempFRhSensor,
                                "TEMPC_ANEMOMETER" to tempCAnemometer,
                                "TEMPF_ANEMOMETER" to tempFAnemometer,
                                "TEMPC_LOGGER" to tempCLogger,
                                "TEMPF_LOGGER" to tempFLogger,
                                "TEMPC_TARGET" to tempCTarget,
                                "TEMPF_TARGET" to tempFTarget,
                                "TEMPC_BODY" to tempCBody,
                                "TEMPF_BODY" to tempFBody,
                                "TEMPC_WATER" to tempCWater,
                                "TEMPF_WATER" to tempFWater,
                                "WINDSPEEDMPS" to windSpeedMps,
                                "WINDSPEEDKPH" to windSpeedKph,
                                "WINDSPEEDMPH" to windSpeedMph,
                                "WINDGUSTS" to windGusts,
                                "WINDGUSTSKPH" to windGustsKph,
                                "WINDGUSTSMPH" to windGustsMph,
                                "DIRECTION" to direction,
                                "RELHUMID" to relHumid,
                                "PERRELHUMID" to perRelHumid,
                                "VP" to vp,
                                "WATERACT" to waterAct,
                                "MILLRAIN" to millRain,
                                "INCHRAIN" to inchRain,
                                "MAXRAINRATE" to maxRainRate,
                                "MAXRAINRATE_IN" to maxRainRateIn,
                                "MILLIMOHS" to milliMohs,
                                "WEIGHTED_EC" to weightedEc,
                                "SOIL_EC_SAT_EXT" to soilEcSatExt,
                                "SOIL_EC_PORE_WATER" to soilEcPoreWater,
                                "SOIL_EC_BULK" to soilEcBulk,
                                "MILLDRAINAGE" to millDrainage,
                                "INCHDRAINAGE" to inchDrainage,
                                "MILLCUMULATIVEDRAINAGE" to millCumulativeDrainage,
                                "INCHCUMULATIVEDRAINAGE" to inchCumulativeDrainage,
                                "CHAMBER_LEVEL" to chamberLevel,
                                "PERCENTFULL" to percentFull,
                                "MILLGROUNDWATERLEVEL" to millGroundwaterLevel,
                                "INCHGROUNDWATERLEVEL" to inchGroundwaterLevel,
                                "LRAIN" to lRain,
                                "CUBICMETERS" to cubicMeters,
                                "CUBICFEET" to cubicFeet,
                                "GRAIN" to grain,
                                "PRESSURE_PSIG" to pressurePsig,
                                "PRESSURE_KPAG" to pressureKpag,
                                "INSTANT_PSIG" to instantPsig,
                                "INSTANT_KPAG" to instantKpag,
                                "LIGHTNING_COUNT" to lightningCount,
                                "LIGHTNING_KM" to lightningKm,
                                "LIGHTNING_MILES" to lightningMiles,
                                "ATMOS_KPA" to atmosKpa,
                                "ABSOLUTE_KPA" to absoluteKpa,
                                "REFERENCE_KPA" to referenceKpa,
                                "SI_532_I" to si532I,
                                "SI_570_I" to si570I,
                                "SI_800_I" to si800I,
                                "SI_630_I" to si630I,
                                "SI_532_R" to si532R,
                                "SI_570_R" to si570R,
                                "SI_800_R" to si800R,
                                "SI_630_R" to si630R,
                                "NDVI" to ndvi,
                                "PRI" to pri,
                                "ALPHA_FOR_NDVI" to alphaForNdvi,
                                "ALPHA_FOR_PRI" to alphaForPri,
                                "SRS_ROTATION" to srsRotation,
                                "SRS_ORIENTATION" to srsOrientation,
                                "MINDEW" to mindew,
                                "MINDEWHI" to mindewHi,
                                "WETNESS" to wetness,
                                "PULSECOUNT" to pulseCount,
                                "MAXPULSERATE" to maxPulseRate,
                                "FLOW_COUNT" to flowCount,
                                "MAXFLOWRATE" to maxFlowRate,
                                "PAR" to par,
                                "BATTERY" to battery,
                                "BATTERY_MV" to batteryMv,
                                "MILLIVOLT" to milliVolt,
                                "ACCELEROMETER_X" to accelerometerX,
                                "ACCELEROMETER_Y" to accelerometerY,
                                "DISTANCE_METER" to distanceMeter,
                                "DISTANCE_FEET" to distanceFeet,
                                "CHARGE_MA" to chargeMa,
                                "RSSI_DBM" to rssiDbm,
                                "RSSI_PERCENT" to rssiPercent,
                                "ATTEMPTS" to attempts,
                                "SECONDS" to seconds,
                                "GENERIC" to generic,
                                "MINIRR" to minIrr,
                                "SWITCH_STATE" to switchState,
                                "META" to meta,
                                "ERROR" to error,
                                "PAW" to paw,
                                "ET0" to et0,
                                "GDD" to gdd,
                                "DLI" to dli,
                                "VPD" to vpd,
                                "DELTA" to delta,
                                "CHILLH" to chillH,
                                "MILLGROUNDWATERDEPTH" to millGroundwaterDepth,
                                "DECIMALFEETWATERLEVEL" to decimalFeetWaterLevel,
                                "DIELECTPERM" to dielectPerm,
                                "PPM_CO2" to ppmCo2,
                                "SOLARRADI" to solarRadI,
                                "SOLARRADR" to solarRadR,
                                "DISPLACEMENT_RANGE" to displacementRange,
                                "DISPLACEMENT_RESOLUTION" to displacementResolution,
                                "PH" to ph,
                                "BRIX" to brix,
                                "MC" to mc,
                                "TEMPC_DEW" to tempCDew,
                                "TEMPF_DEW" to tempFDew,
                                "SWE" to swe,
                                "LOAD_KG" to loadKg)

        // Twelve groups, each with exactly one Preference that passes setDefault = true. In each
        // group here, the units list is its preferences' units lists joined in order; for example,
        // Irrigation Pressure holds the two kPag entries, then the two psig entries. Adding a
        // DataType to a preference without adding it to the group's units list would break that
        // match. Installation Height/Depth has empty lists throughout. Only the first group is
        // built with positional arguments; the rest name units and preferences.
        preferenceTypes = arrayListOf(
                PreferenceGroup(
                        "Irrigation Pressure",
                        arrayListOf(pressureKpag, instantKpag, pressurePsig, instantPsig),
                        arrayListOf(
                                Preference(
                                        "kPag (Kilopascal Gauge)",
                                        decimals = 0,
                                        units = arrayListOf(pressureKpag, instantKpag),
                                        setDefault = true
                                ),
                                Preference(
                                        "psig (Pounds per Square Inch Gauge)",
                                        decimals = 0,
                                        units = arrayListOf(pressurePsig, instantPsig)
                                )
                        )
                ),
                PreferenceGroup("Matric Potential",
                        units = arrayListOf(kiloPascal, bar, pf),
                        preferences = arrayListOf(
                                Preference("kPa (Kilopascal)",
                                        decimals = 0,
                                        units = arrayListOf(kiloPascal),
                                        setDefault = true),
                                Preference("Bar",
                                        decimals = 2,
                                        units = arrayListOf(bar)),
                                Preference("pF (Log Scale)",
                                        decimals = 2,
                                        units = arrayListOf(pf)))
                        ),
                PreferenceGroup("Water Content",
                        units = arrayListOf(volWater, perVolWater, ipf, rawVolWater),
                        preferences = arrayListOf(
                                Preference("m\u00B3/m\u00B3 (Volumetric Water Content)",
                                        decimals = 3,
                                        units = arrayListOf(volWater),
                                        setDefault = true),
                                Preference("% (Percent Volumetric Water Content)",
                                        decimals = 1,
                                        units = arrayListOf(perVolWater)),
                                Preference("IPF (Inches per Foot)",
                                        decimals = 2,
                                        units = arrayListOf(ipf)),
                                Preference("Uncalibrated Raw Sensor Output",
                                        decimals = 0,
                                        units = arrayListOf(rawVolWater)))
                        ),
                PreferenceGroup("Temperature",
                        units = arrayListOf(tempC, tempCAir, tempCAnemometer, tempCBody, tempCLogger, tempCRhSensor, tempCSoil, tempCTarget, tempCWater,
                                tempF, tempFAir, tempFAnemometer, tempFBody, tempFLogger, tempFRhSensor, tempFSoil, tempFTarget, tempFWater),
                        preferences = arrayListOf(
                                Preference("\u00B0C (Celsius)",
                                        decimals = 0,
                                        units = arrayListOf(
                                                tempC,
                                                tempCAir,
                                                tempCAnemometer,
                                                tempCBody,
                                                tempCLogger,
                                                tempCRhSensor,
                                                tempCSoil,
                                                tempCTarget,
                                                tempCWater),
                                        setDefault = true),
                                Preference("\u00B0F (Fahrenheit)",
                                        decimals = 0,
                                        units = arrayListOf(
                                                tempF,
                                                tempFAir,
                                                tempFAnemometer,
                                                tempFBody,
                                                tempFLogger,
                                                tempFRhSensor,
                                                tempFSoil,
                                                tempFTarget,
                                                tempFWater)))
                        ),
                PreferenceGroup("Distance",
                        units = arrayListOf(lightningKm, lightningMiles),
                        preferences = arrayListOf(
                                Preference("km (Kilometers)",
                                        decimals = 0,
                                        units = arrayListOf(lightningKm),
                                        setDefault = true),
                                Preference("mi (Miles)",
                                        decimals = 0,
                                        units = arrayListOf(lightningMiles)))
                        ),
                PreferenceGroup("Soil & Media Electrical Conductivity",
                        units = arrayListOf(soilEcSatExt, soilEcPoreWater, soilEcBulk),
                        preferences = arrayListOf(
                                Preference("Saturation Extract mS/cm (Millisiemens per Centimeter)",
                                        decimals = 0,
                                        units = arrayListOf(soilEcSatExt),
                                        setDefault = true),
                                Preference("Pore Water mS/cm (Millisiemens per Centimeter)",
                                        decimals = 0,
                                        units = arrayListOf(soilEcPoreWater)),
                                Preference("Bulk mS/cm (Millisiemens per Centimeter)",
                                        decimals = 0,
                                        units = arrayListOf(soilEcBulk)))
                        ),
                PreferenceGroup("Volume",
                        units = arrayListOf(lRain, grain, cubicMeters, cubicFeet),
                        preferences = arrayListOf(
                                Preference("Liters",
                                        decimals = 0,
                                        units = arrayListOf(lRain),
                                        setDefault = true),
                                Preference("US gallons",
                                        decimals = 0,
                                        units = arrayListOf(grain)),
                                Preference("m\u00B3 (Cubic Meters)",
                                        decimals = 3,
                                        units = arrayListOf(cubicMeters)),
                                Preference("ft\u00B3 (Cubic Feet)",
                                        decimals = 1,
                                        units = arrayListOf(cubicFeet)))
                        ),
                PreferenceGroup("Drainage/Water Level",
                        units = arrayListOf(millDrainage, millCumulativeDrainage, millGroundwaterLevel,
                            inchDrainage, inchCumulativeDrainage, inchGroundwaterLevel),
                        preferences = arrayListOf(
                                Preference("mm (Millimeters)",
                                        decimals = 0,
                                        units = arrayListOf(
                                                millDrainage,
                                                millCumulativeDrainage,
                                                millGroundwaterLevel),
                                        setDefault = true),
                                Preference("in (Inches)",
                                        decimals = 2,
                                        units = arrayListOf(
                                                inchDrainage,
                                                inchCumulativeDrainage,
                                                inchGroundwaterLevel)))
                        ),
                PreferenceGroup("Humidity/Vapor Pressure",
                        units = arrayListOf(vp, relHumid, perRelHumid, waterAct, tempCDew, tempFDew),
                        preferences = arrayListOf(
                                Preference("kPa (Kilopascal Vapor Pressure)",
                                        decimals = 0,
                                        units = arrayListOf(vp)),
                                Preference("RH (Relative Humidity)",
                                        decimals = 0,
                                        units = arrayListOf(relHumid),
                                        setDefault = true),
                                Preference("% RH (Percent Relative Humidity)",
                                        decimals = -2,
                                        units = arrayListOf(perRelHumid)),
                                Preference("Aw (Water Activity)",
                                        decimals = 0,
                                        units = arrayListOf(waterAct)),
                                Preference("\u00B0C (Dew Point)",
                                        decimals = 0,
                                        units = arrayListOf(tempCDew)),
                                Preference("\u00B0F (Dew Point)",
                                        decimals = 0,
                                        units = arrayListOf(tempFDew)))
                        ),
                PreferenceGroup("Installation Height/Depth",
                        units = arrayListOf(),
                        preferences = arrayListOf(
                                Preference("cm (Centimeters)",
                                        decimals = 0,
                                        units = arrayListOf(),
                                        setDefault = true),
                                Preference("in (Inches)",
                                        decimals = 0,
                                        units = arrayListOf()))
                        ),
                PreferenceGroup("Precipitation",
                        units = arrayListOf(millRain, maxRainRate, inchRain, maxRainRateIn),
                        preferences = arrayListOf(
                                Preference("mm (Millimeters)",
                                        decimals = 0,
                                        units = arrayListOf(millRain, maxRainRate),
                                        setDefault = true),
                                Preference("in (Inches)",
                                        decimals = 2,
                                        units = arrayListOf(inchRain, maxRainRateIn)))
                        ),
                PreferenceGroup("Wind Speed",
                        units = arrayListOf(windSpeedMps, windGusts, windSpeedKph, windGustsKph, windSpeedMph, windGustsMph),
                        preferences = arrayListOf(
                                Preference("m/s (Meters per second)",
                                        decimals = 0,
                                        units = arrayListOf(windSpeedMps, windGusts),
                                        setDefault = true),
                                Preference("km/h (Kilometers per hour)",
                                        decimals = 0,
                                        units = arrayListOf(windSpeedKph, windGustsKph)),
                                Preference("mph (Miles per hour)",
                                        decimals = 0,
                                        units = arrayListOf(windSpeedMph, windGustsMph)))
                        )
        )
    }

}
