/*
 * Builds the settings screen from the preferences XML, then adds one list per preference group
 * from DataTypes.preferenceTypes under a unit-defaults category. A change handler sets the
 * matching option as the group's preferred one, refreshes every list from its group and asks
 * MainActivity to have the BLE service reprocess sensor data. The preferences map ties each group
 * to its list, so one change can redraw all lists.
 */
package com.telderen.dataloggerutility

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.ListPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceCategory
import android.support.v7.preference.PreferenceFragmentCompat
import android.widget.Toast
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.sensors.DataTypes
import com.telderen.sensors.PreferenceGroup

class PreferencesFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keyed by group so the change handler can rebuild every list through setData after any
     * selection.
     */
    private var preferences = HashMap<PreferenceGroup, ListPreference>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Emptied first so entries from an earlier creation do not point at lists that are no
        // longer on screen.
        preferences.clear()
        addPreferencesFromResource(R.xml.preferences)
        val category = PreferenceCategory(activity)
        category.title = activity.getString(R.string.preferences_Unit_Defaults)
        preferenceScreen.addPreference(category)

        for (prefGroup in DataTypes.preferenceTypes) {
            val preference = ListPreference(activity)
            setData(preference, prefGroup)
            preference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue ->
                        val name = "RAWVOLWATER"
                        // Only for a group containing SOIL_EC_BULK: the change is refused when the
                        // RAWVOLWATER group's selected option links a data type named RAWVOLWATER.
                        if (prefGroup.contains("SOIL_EC_BULK")) {
                            DataTypes.group(name)?.apply {
                                if (this.selectedPreference().linkedDataTypes.any { it.name == name }) {
                                    Toast.makeText(activity, R.string.preferences_EC_bulk_message, Toast.LENGTH_LONG).show()
                                    // Returning false leaves the list's stored value unchanged, so
                                    // the old choice stays.
                                    return@OnPreferenceChangeListener false
                                }
                            }
                        }

                        // newValue is one of the entry values set in setData, so the first option
                        // with the same preferenceString becomes preferred; with no match the
                        // preferred option stays as it was.
                        for (pref in prefGroup.options) {
                            if (pref.preferenceString == newValue) {
                                prefGroup.setPreferred(pref)
                                break
                            }
                        }

                        for (kv in preferences) {
                            setData(kv.value, kv.key)
                        }

                        // Notify the MainActivity to send an action to the service that causes all of the sensor data to reprocessed with current preferences.
                        (activity as? MainActivity)?.sendActionToBleService(MeterBleService.REPROCESS_SENSOR_DATA)

                        // True lets the ListPreference save newValue under the group's
                        // userDefaultKey.
                        true
                    }
            category.addPreference(preference)
            preferences[prefGroup] = preference
        }

        // Runs after the dynamic lists are added, so they are walked too.
        setupAppPreferences(preferenceScreen)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {}

    /**
     * Walks the preference tree depth first, descending into nested groups and passing each
     * ListPreference to setSummary.
     */
    private fun setupAppPreferences(group: android.support.v7.preference.PreferenceGroup) {
        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            if (preference is android.support.v7.preference.PreferenceGroup) {
                setupAppPreferences(preference)
            } else if (preference is ListPreference) {
                setSummary(preference)
            }
        }
    }

    /**
     * The title shows the selected option and the summary shows the group's title, the reverse of
     * the usual layout.
     */
    private fun setData(listPref: ListPreference, group: PreferenceGroup) {
        val preference = group.selectedPreference()
        listPref.title = preference.preferenceString
        listPref.summary = group.preferenceTitle
        listPref.key = group.userDefaultKey
        // Entries and values are the same strings, so the persisted value is the display text that
        // the change handler compares.
        listPref.entries = group.options.map { it.preferenceString }.toTypedArray()
        listPref.entryValues = group.options.map { it.preferenceString }.toTypedArray()
        listPref.value = preference.preferenceString
        listPref.setDefaultValue(preference.preferenceString)
    }

    private fun setSummary(preference: ListPreference) {
        preference.title = preference.title
        preference.summary = preference.summary
    }
}
