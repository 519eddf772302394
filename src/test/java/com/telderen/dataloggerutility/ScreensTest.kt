/*
 * Each test starts MainActivity through start(), which grants location and sets the tutorial flag
 * before creation, and then clicks views and advances the host so that posted work runs.
 * DataTypes' unit choices live in shared static groups. units records each option's isDefault when
 * the test instance is built, and restoreUnits writes them back after every test, so a choice made
 * in one test does not carry into the next. texts() walks a view tree depth-first and, unlike
 * AppDriver's version, includes hidden views. The map test calls onMapReady by hand because no
 * Play services run under Robolectric.
 */
package com.telderen.dataloggerutility

import android.Manifest
import android.app.Activity
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceGroupAdapter
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.telderen.dataloggerutility.common.Constants
import com.telderen.dataloggerutility.connect.HelpFragment
import com.telderen.dataloggerutility.connect.MapFragment
import com.telderen.dataloggerutility.more.FAQFragment
import com.telderen.dataloggerutility.more.TutorialActivity
import com.telderen.sensors.DataTypes
import com.telderen.sensors.PreferenceGroup
import com.telderen.stubs.AndroidHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/**
 * The screens reached through MainActivity's navigation, the Connect screen's help menu and the
 * device view, each driven as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val host = AndroidHost(app)
    /**
     * This holds one list per preference group with each option's isDefault flag. It is taken at
     * construction, and JUnit builds a new instance for each test.
     */
    private val units = DataTypes.preferenceTypes.map { group -> group.options.map { it.isDefault } }

    /**
     * With tutorialShown false, onCreate starts TutorialActivity; tests read that intent from the
     * shadow.
     */
    private fun start(tutorialShown: Boolean = true): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prefs.edit().putBoolean(Constants.defaults.TUTORIAL_SHOWN, tutorialShown).commit()
        // The host runs 200 ms after setup, so posted work from onCreate has completed.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { host.run(200) }
    }

    /**
     * This clicks the view with the given id directly, then runs the host 200 ms so the click's
     * effects land.
     */
    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        host.run(200)
    }

    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * This collects TextView texts depth-first in child order, whether or not the views are shown.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @After
    fun restoreUnits() = DataTypes.preferenceTypes.zip(units).forEach { (group, chosen) -> group.options.zip(chosen).forEach { (option, it) -> option.isDefault = it } }

    @Test
    fun tutorialShowsSlidesDoneRecordsItAndSkipClosesItLater() {
        val first = start(tutorialShown = false)
        // The tutorial is built from the exact intent the first start launched.
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        // A slide reads as its title, its description and its image's drawable resource id, joined
        // by ", ".
        fun shows(slide: View) = listOf(slide.findViewById<TextView>(R.id.tutorial_title).text, slide.findViewById<TextView>(R.id.tutorial_description).text,
                shadowOf(slide.findViewById<ImageView>(R.id.tutorial_image_view).drawable).createdFromResId).joinToString()
        val slides = (0..2).map { i ->
            if (i > 0) tap(tutorial, R.id.next)
            shows(tutorial.slides[i].view!!)
        }
        // The expected strings are built in the same "title, text, id" shape that shows()
        // produces.
        assertEquals(listOf(Triple(R.string.tutorial_Connect, R.string.tutorial_Connect_description, R.drawable.tutorial_connect),
                Triple(R.string.tutorial_Configure, R.string.tutorial_Configure_description, R.drawable.tutorial_configure),
                Triple(R.string.tutorial_Preferences, R.string.tutorial_Preferences_description, R.drawable.tutorial_preferences))
                .map { (title, text, image) -> "${tutorial.getString(title)}, ${tutorial.getString(text)}, $image" }, slides)
        // Turned, the slides the system brings back keep their title, text and image.
        val turned = Robolectric.buildActivity(TutorialActivity::class.java).setup().recreate().get()
        host.run(200)
        // In the recreated activity, the first slide is the parent of the first tutorial_title
        // view found.
        assertEquals(slides[0], shows(turned.findViewById<View>(R.id.tutorial_title).parent as View))
        tap(tutorial, R.id.done)
        // Done both stores TUTORIAL_SHOWN and finishes the tutorial.
        assertTrue(prefs.getBoolean(Constants.defaults.TUTORIAL_SHOWN, false) && tutorial.isFinishing)

        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Because the flag is now stored, this start launches nothing.
        assertNull(shadowOf(later).nextStartedActivity)
        // The bottom bar's tutorial item starts the tutorial regardless of the flag.
        tap(later, R.id.navigation_tutorial)
        val again = Robolectric.buildActivity(TutorialActivity::class.java, shadowOf(later).nextStartedActivity).setup().get()
        host.run(200)
        // On this opening from the bottom bar, the Skip button is visible.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.skip).visibility)
        tap(again, R.id.skip)
        assertTrue(again.isFinishing)
    }

    @Test
    fun mapOpensWithoutPlayServicesAndToastsWithoutLocation() {
        val activity = start()
        // The map screen is pushed onto the back stack the same way the app's own navigation
        // pushes a screen.
        activity.pushFragmentToCurrentStack(MapFragment(), true)
        host.run(200)
        val map = shown(activity) as MapFragment
        assertEquals(activity.getString(R.string.map_title), activity.title.toString())
        // This is the Play services library's "unsupported" message, formatted with the app name.
        val noPlayServices = activity.getString(R.string.common_google_play_services_unsupported_text, activity.getString(R.string.app_name))
        assertTrue(texts(map.view!!).contains(noPlayServices))
        // Without Play services the library never calls onMapReady; it is called as the library would.
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, _, _ -> null } as IGoogleMapDelegate
        map.onMapReady(GoogleMap(delegate))
        // With no location available, onMapReady shows this toast.
        assertEquals(activity.getString(R.string.map_no_location_toast), ShadowToast.getTextOfLatestToast())
        // Left before the map has loaded, the late callback finds no screen and shows nothing.
        activity.onBackPressed()
        // The test passes if this late call throws nothing.
        map.onMapReady(GoogleMap(delegate))
    }

    @Test
    fun helpMenuShowsHelpPage() {
        val activity = start()
        // The help item in the options menu opens HelpFragment.
        shadowOf(activity).clickMenuItem(R.id.help_item)
        host.run(200)
        val help = shown(activity) as HelpFragment
        assertEquals(activity.getString(R.string.help_title), activity.title.toString())
        // The help text is loaded into the WebView as data, which the shadow records as the last
        // loaded data.
        assertEquals(activity.getString(R.string.help_text), shadowOf(help.view!!.findViewById<WebView>(R.id.help_webview)).lastLoadData.data)
    }

    @Test
    fun faqOpensAnswersAndSearchFilters() {
        val activity = start()
        tap(activity, R.id.navigation_faq)
        val list = (shown(activity) as FAQFragment).view!!.findViewById<ExpandableListView>(R.id.faq_expandable_list)
        val questions = activity.resources.getStringArray(R.array.faq_questions)
        // There is one expandable group per question in the string array.
        assertEquals(questions.size, list.expandableListAdapter.groupCount)
        // Clicking group 0 expands it, so its answer becomes the second TextView in the list.
        list.performItemClick(list.getChildAt(0), 0, 0)
        host.run(100)
        assertEquals(activity.resources.getStringArray(R.array.faq_answers)[0], texts(list)[1])

        // The search item lives in the toolbar's menu, which is found through the appcompat action
        // bar id.
        val search = activity.findViewById<Toolbar>(android.support.v7.appcompat.R.id.action_bar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("firmware", false)
        host.run(100)
        // The query "firmware" leaves only question 4.
        assertEquals(listOf(questions[4]), (0 until list.expandableListAdapter.groupCount).map { list.expandableListAdapter.getGroup(it) })
        (search.actionView as SearchView).setQuery("", false)
        // Clearing the query restores every question immediately, without running the host.
        assertEquals(questions.size, list.expandableListAdapter.groupCount)
    }

    @Test
    fun preferencesKeepSwitchesAndUnitChoiceAndRefuseBulkEc() {
        val activity = start()
        tap(activity, R.id.navigation_preferences)
        val rows = (shown(activity) as PreferencesFragment).listView
        fun tapRow(key: String) {
            // The row is found by preference key, then scrolled into view so that a view holder
            // exists to click.
            val position = (0 until rows.adapter!!.itemCount).first { (rows.adapter as PreferenceGroupAdapter).getItem(it).key == key }
            rows.scrollToPosition(position)
            host.run(50)
            rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            host.run(100)
        }
        // This opens the group's choice dialog and clicks the option at the given index.
        fun choose(group: PreferenceGroup, option: Int) {
            tapRow(group.userDefaultKey)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(option), option, 0) }
            host.run(100)
        }
        // Each of these switches is off before its tap and on after it.
        for (key in listOf("runAutoRefresh", "runCellTestOnConnect", "clockSync", "unconfiguredPorts")) {
            tapRow(key)
            assertTrue(key, prefs.getBoolean(key, false))
        }

        val temperature = DataTypes.group("TEMPC")!!
        choose(temperature, 1)
        // Option 1 of the temperature group is stored as its preference string under the group's
        // userDefaultKey.
        assertEquals("\u00B0F (Fahrenheit)", prefs.getString(temperature.userDefaultKey, null))
        // A new process would start from the built-in choice; the start reads the kept one back.
        temperature.options.forEach { it.isDefault = !it.isDefault }
        // Only the new activity's onCreate, through DataTypes.setPreferences, can make Fahrenheit
        // selected again after the flip.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("\u00B0F (Fahrenheit)", temperature.selectedPreference().preferenceString)

        // With option 3 of RAWVOLWATER chosen, picking option 0 for bulk EC is refused with a
        // toast, and the EC group stays on a preference linked to SOIL_EC_BULK.
        choose(DataTypes.group("RAWVOLWATER")!!, 3)
        val ec = DataTypes.group("SOIL_EC_BULK")!!
        choose(ec, 0)
        assertEquals(activity.getString(R.string.preferences_EC_bulk_message), ShadowToast.getTextOfLatestToast())
        assertEquals("SOIL_EC_BULK", ec.selectedPreference().linkedDataTypes[0].name)
    }
}
