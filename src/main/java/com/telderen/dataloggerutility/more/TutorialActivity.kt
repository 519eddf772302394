/*
 * Runs a three-slide AppIntro walkthrough, where each slide is a TutorialFragment given a title, a
 * description and an image before it is added. Pressing Done records in default shared preferences
 * that the tutorial was seen, and Skip just closes the screen. That flag decides whether Skip is
 * offered.
 */
package com.telderen.dataloggerutility.more

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.Constants

class TutorialActivity : AppIntro() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fields are set before addSlide because TutorialFragment reads them when its view is
        // built.
        val connectFragment = TutorialFragment()
        connectFragment.title = getString(R.string.tutorial_Connect)
        connectFragment.description = getString(R.string.tutorial_Connect_description)
        connectFragment.imageId = R.drawable.tutorial_connect

        addSlide(connectFragment)

        val configureFragment = TutorialFragment()
        configureFragment.title = getString(R.string.tutorial_Configure)
        configureFragment.description = getString(R.string.tutorial_Configure_description)
        configureFragment.imageId = R.drawable.tutorial_configure

        addSlide(configureFragment)

        val preferencesFragment = TutorialFragment()
        preferencesFragment.title = getString(R.string.tutorial_Preferences)
        preferencesFragment.description = getString(R.string.tutorial_Preferences_description)
        preferencesFragment.imageId = R.drawable.tutorial_preferences

        addSlide(preferencesFragment)

        setBarColor(Color.parseColor("#000000"))

        // The default of false hides Skip until Done has been pressed once.
        skipButtonEnabled = PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean(Constants.defaults.TUTORIAL_SHOWN, false)
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)

        val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
        // apply writes in the background, so finish does not wait for the save.
        prefs.edit().putBoolean(Constants.defaults.TUTORIAL_SHOWN, true).apply()

        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)

        // Skipping leaves the flag unchanged.
        finish()
    }

}
