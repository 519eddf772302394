/*
 * Checks that a unit group's selection starts at its default, and that setPreferred both switches
 * the selection and saves the choice's string. The choice is saved in the SharedPreferences given
 * to DataTypes, under the group's key. Robolectric supplies the application that owns those
 * preferences.
 */
package com.telderen.sensors

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceGroupTest {

    private val waterContent = DataTypes.group("VOLWATER")!!

    /**
     * The group comes from DataTypes, so it is put back on its default after each test, or the
     * test's choice would carry into later tests.
     */
    @After
    fun restoreDefaultUnit() = waterContent.setPreferred("VOLWATER")

    @Test
    fun defaultStandsUntilAChoiceIsSavedUnderTheGroupKey() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("units", 0)
        DataTypes.setPreferences(prefs)
        assertEquals("m\u00B3/m\u00B3 (Volumetric Water Content)", waterContent.selectedPreference().preferenceString)

        waterContent.setPreferred("PERVOLWATER")
        assertEquals("% (Percent Volumetric Water Content)", waterContent.selectedPreference().preferenceString)
        assertEquals("% (Percent Volumetric Water Content)", prefs.getString("kUnitPreferencewater_content", null))
    }
}
