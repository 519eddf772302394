/*
 * Manages a set of unit options where exactly one is expected to be marked default. It persists
 * the chosen option's string in the SharedPreferences held by DataTypes and restores it on
 * request.
 */
package com.telderen.sensors

import android.content.SharedPreferences

class PreferenceGroup(
    val preferenceTitle: String,
    units: ArrayList<DataType>,
    preferences: ArrayList<Preference>
){
    val dataTypes: ArrayList<DataType> = units
    val options: ArrayList<Preference> = preferences

    val userDefaultPrefix = "kUnitPreference"
    /**
     * For example, the title "Soil EC" gives the key "kUnitPreferencesoil_ec".
     */
    val userDefaultKey = "$userDefaultPrefix${preferenceTitle.replace(" ", "_").lowercase()}"

    fun getPreferredFromDefaults() {
        val prefs = DataTypes.sharedPreferences
        val savedPreferenceString = prefs?.getString(userDefaultKey, "")

        // Missing preferences, or no saved value, leave the current defaults untouched.
        if (savedPreferenceString == null || savedPreferenceString == "") {
            return
        }

        //iterate through preferences
        options.forEach {
            if (it.preferenceString == savedPreferenceString) {
                // setPreferred also writes the value back to preferences.
                setPreferred(it)
            }
        }
    }

    /**
     * Throws NoSuchElementException if no option is marked default.
     */
    fun selectedPreference() = options.first { it.isDefault }

    public fun setPreferred(preference: Preference) {

        options.forEach { option ->

            if (option.preferenceString == preference.preferenceString) {
                option.isDefault = true

                val rawVolWaterType = option.linkedDataTypes.firstOrNull { it.name == "RAWVOLWATER" }
                if (rawVolWaterType != null) {
                    // When the chosen option links RAWVOLWATER, the group containing SOIL_EC_BULK
                    // is switched as well. Inside run, the call resolves to that group's
                    // setPreferred(String).
                    val soilECpreferenceType = DataTypes.preferenceTypes.firstOrNull { it.contains("SOIL_EC_BULK") }
                    soilECpreferenceType?.run {
                        setPreferred("SOIL_EC_BULK")
                    }
                }

            } else {
                option.isDefault = false
            }
        }
        // apply writes asynchronously, and it is skipped when sharedPreferences is null.
        saveToDefaults(preference.preferenceString)

    }

    public fun setPreferred(dataTypeName: String) {

        options.forEach { option ->

            val linkedType = option.linkedDataTypes.firstOrNull {it.name == dataTypeName}

            if (linkedType != null) {
                // Only the first option linking the name is selected. If no option links it,
                // nothing changes and nothing is saved.
                setPreferred(option)
                return
            }
        }

    }

    fun saveToDefaults(preferenceString: String) {

        val prefs = DataTypes.sharedPreferences
        prefs?.run{
            edit()?.putString(userDefaultKey, preferenceString)?.apply()
        }
    }

    public fun contains(dataType: DataType): Boolean {
        // Types are compared by index, not by identity.
        return dataTypes.any {it.index == dataType.index }
    }

    public fun contains(dataTypeName: String): Boolean {
        return dataTypes.any {it.name == dataTypeName }
    }
}
