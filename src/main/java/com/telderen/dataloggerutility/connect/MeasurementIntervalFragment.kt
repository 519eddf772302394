/*
 * Lets the user choose a logging interval for a device being configured. onCreateView binds to
 * IntervalService. Once the binder connects, its intervals fill the spinner and a copy kept in
 * mIntervals, and the interval already set on the configuration manager's newDevice is selected.
 * The binder's selectedInterval holds the current choice: spinner selections update it, and
 * onPause writes it back to newDevice before unbinding. setupFragment and onServiceConnected can
 * arrive in either order; both call updateIntervalFromDevice, which does nothing until the manager
 * and the binder are both present.
 */
package com.telderen.dataloggerutility.connect

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.model.Interval
import com.telderen.dataloggerutility.service.IntervalService

class MeasurementIntervalFragment : BaseFragment() {
    private var mConfigManager: ConfigurationManager? = null
    private var mBinder: IntervalService.IntervalBinder? = null
    private var mIntervals: MutableList<Interval>? = null
    private var mSpinner: Spinner? = null
    private var mAdapter: ArrayAdapter<Interval>? = null
    /**
     * This is true only between onServiceConnected and either onPause or a disconnect, and it
     * guards unbindService so the service is unbound at most once per bind.
     */
    private var mBound: Boolean = false
    private var mDaysUntilText: TextView? = null

    override var showBackButton = true

    /*
     * Overrides
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_measurement_interval, container, false)

        (activity as MainActivity).setTitle(resources.getString(R.string.measurement_title))

        // This list is kept in the same order as the adapter's items, so a spinner position
        // indexes both.
        mIntervals = mutableListOf<Interval>()
        mDaysUntilText = view.findViewById(R.id.interval_text)
        mSpinner = view.findViewById(R.id.interval_spinnner)
        mSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                // Selections made before the service connects are ignored, because there is no
                // binder yet to store them.
                if (mBinder != null) {
                    mBinder!!.selectedInterval = mIntervals!![position]

                    setTextForSelectedInterval()
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        val intent = Intent(activity, IntervalService::class.java)
        activity.bindService(intent, mIntervalConnection, Context.BIND_AUTO_CREATE)

        return view
    }

    override fun onPause() {
        super.onPause()

        saveIntervalToDevice()

        if (mBound) {
            activity.unbindService(mIntervalConnection)
            mBound = false
        }
    }

    /*
     * Private Functions
     */

    private fun setTextForSelectedInterval() {
        if (mBinder != null) {
            // Zero minutes means logging is off, so no days-remaining estimate is shown; otherwise
            // timeLeft(1000.0) supplies the value for the formatted string.
            if (mBinder!!.selectedInterval.minutes == 0) {
                mDaysUntilText!!.text = getString(R.string.time_Off_not_logging)
            } else {
                mDaysUntilText!!.text = getString(R.string.measurement_Days_until, mBinder!!.selectedInterval.timeLeft(1000.0))
            }
        }
    }

    private fun updateIntervalFromDevice() {
        if (mConfigManager != null && mBinder != null) {
            var intervalToSelect: Interval? = null

            // Find matching interval
            for (interval in mIntervals!!) {
                // Each match overwrites the previous one, so if several intervals have the same
                // minutes the last one wins; with no match, the binder and the spinner are left
                // unchanged.
                if (interval.minutes == mConfigManager!!.newDevice.measurementInterval.minutes) {
                    intervalToSelect = interval
                }
            }

            if (intervalToSelect != null) {
                // Set selected interval
                mBinder!!.selectedInterval = intervalToSelect

                // Select item in spinner
                val position = mAdapter!!.getPosition(intervalToSelect)
                // The adapter holds the same interval objects that were copied into mIntervals, so
                // getPosition finds the matched entry.
                mSpinner!!.setSelection(position)
            }
        }
    }

    private fun saveIntervalToDevice() {
        if (mConfigManager != null && mBinder != null) {
            // This runs on every pause, so leaving the screen commits the current choice; if the
            // service never connected, newDevice keeps its previous interval.
            mConfigManager!!.newDevice.measurementInterval = mBinder!!.selectedInterval
        }
    }

    /*
     * Public Functions
     */

    fun setupFragment(configManager: ConfigurationManager) {
        // This may run before the service connects; in that case updateIntervalFromDevice returns
        // early, and onServiceConnected repeats the selection later.
        mConfigManager = configManager

        updateIntervalFromDevice()
    }

    /*
     * Connections
     */

    private val mIntervalConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // We've bound to IntervalService, cast the IBinder to its IntervalBinder
            mBinder = iBinder as IntervalService.IntervalBinder
            val allIntervals = mBinder!!.allIntervals
            // The adapter shows the service's list directly, and mIntervals is refilled below with
            // the same elements in the same order, which onItemSelected relies on.
            mAdapter = ArrayAdapter(activity, R.layout.measurement_text_view, allIntervals)
            mSpinner!!.setAdapter(mAdapter)
            mBound = true

            mIntervals!!.clear()
            for (interval in allIntervals) {
                // The !! throws if the service's list contains a null entry.
                mIntervals!!.add(interval!!)
            }

            updateIntervalFromDevice()
        }

        // Only mBound is cleared, so onPause will not try to unbind; mBinder is kept, so saving
        // still uses the last selected interval.
        override fun onServiceDisconnected(componentName: ComponentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected
            mBound = false
        }
    }
}
