/*
 * Hosts the sensor picker: it wires a SelectSensorAdapter into a RecyclerView, passes search text
 * from the action bar into the adapter's filter, and leaves the screen once the adapter reports a
 * selection. setupFragment must run before onCreate, since the adapter is built only there and
 * only when both the configuration manager and the sensor index are set; otherwise the list has no
 * adapter and searching does nothing. The soft keyboard is hidden whenever the fragment pauses.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.service.SelectSensorService
import com.telderen.sensors.Sensor

class SelectSensorFragment: BaseFragment(), SearchView.OnQueryTextListener, SelectSensorDelegate {
    private var mBound = false
    private var mBinder: SelectSensorService.SensorBinder? = null
    private var mRecyclerView: RecyclerView? = null
    private var mConfigManager: ConfigurationManager? = null
    private var mSensorIndex: Int? = null
    private var mSensors: ArrayList<Sensor> = ArrayList()
    private var mAdapter: SelectSensorAdapter? = null
    private var mSearchView: SearchView? = null

    override var showBackButton: Boolean = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than onCreateView, so a recreated view reattaches the same
        // adapter with its filter and checkmark state.
        if (mConfigManager != null && mSensorIndex != null) {
            mAdapter = SelectSensorAdapter(activity!!, mConfigManager!!, mSensorIndex!!)
            mAdapter?.delegate = this
        }
        // Needed for onCreateOptionsMenu to be called, which is where the search view gets this
        // fragment as its listener.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_select_sensor, container, false)
        (activity as MainActivity).setTitle(resources.getString(R.string.sensor_title))
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mRecyclerView!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(activity!!.applicationContext)
        mRecyclerView!!.layoutManager = layoutManager
        mRecyclerView!!.adapter = mAdapter

        val answers = Answers.getInstance()
        answers.logCustom(CustomEvent("Select Sensor Viewed"))

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu == null || inflater == null) {
            return
        }

        inflater.inflate(R.menu.search_menu, menu)
        val item = menu.findItem(R.id.action_search)
        mSearchView = item.actionView as SearchView
        mSearchView!!.setOnQueryTextListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Keeps a keyboard opened by the search field from staying up after a selection pops this
        // fragment.
        hideKeyboard()
    }

    fun hideKeyboard() {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity!!.findViewById<View>(android.R.id.content)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setupFragment(configManager:ConfigurationManager, sensorIndex:Int) {
        mConfigManager = configManager
        mSensorIndex = sensorIndex
    }

    // MARK SerachView query changes
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Nothing happens on submit because filtering already runs on every text change; false
        // lets the SearchView do its default handling.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null query shows all rows, and an empty string matches every title, so clearing the
        // field restores the full list.
        mAdapter?.filterItems(newText)
        return false
    }

    // MARK: Select Sensor Delegate
    override fun sensorSelected() {
        (activity as MainActivity).popCurrentFragment()
    }
}
