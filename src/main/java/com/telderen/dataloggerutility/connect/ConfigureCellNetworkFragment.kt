/*
 * Lets the user edit a device's cellular upload schedule and APN login. onCreateView sets up an AM
 * and a PM ClockView with this fragment as their delegate. It then fills the upload-frequency
 * spinner from createUploadFrequencies and loads the current values with updateFromDevice. Spinner
 * picks and clock selections are written to the held Device right away, but the APN fields are
 * copied back only in onPause. createUploadFrequencies reads mDevice's report times, so setDevice
 * must be called before the view is created.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.ReportTimes
import com.telderen.dataloggerutility.model.UploadFrequency

class ConfigureCellNetworkFragment : BaseFragment(), ClockViewDelegate {
    override var showBackButton: Boolean = true

    private var mAdapter: ArrayAdapter<String>? = null
    private var mClockViewAM: ClockView? = null
    private var mClockViewPM: ClockView? = null
    private var mApnEditText: EditText? = null
    private var mApnUserEditText: EditText? = null
    private var mApnPasswordEditText: EditText? = null
    private var mDevice: Device? = null
    /**
     * Parallel to mUploadFrequencyStrings: spinner position i shows string i and stands for
     * frequency i.
     */
    private var mUploadFrequencies: ArrayList<UploadFrequency> = ArrayList()
    private var mUploadFrequencyStrings : ArrayList<String> = ArrayList()
    private var mUploadSpinner : Spinner? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_configure_cell_network, container, false)
        // The cast throws ClassCastException unless the host activity is a MainActivity.
        val activity = activity as MainActivity
        activity.setTitle(resources.getString(R.string.configure_cellular_title))

        // Configure header
        var header = view.findViewById<LinearLayout>(R.id.upload_times_header)
        val uploadHeaderTextView = header.findViewById<TextView>(R.id.header_text_view)
        uploadHeaderTextView.text = activity.getString(R.string.configure_cellular_upload_header)

        mUploadSpinner = view.findViewById(R.id.upload_spinner)

        mClockViewAM = view.findViewById(R.id.clock_view_am)
        mClockViewAM?.delegate = this
        // Marks this clock as the morning half; the PM clock below gets false.
        mClockViewAM?.setIsAM(true)

        mClockViewPM = view.findViewById(R.id.clock_view_pm)
        mClockViewPM?.setIsAM(false)
        mClockViewPM?.delegate = this


        // Configure header
        header = view.findViewById<LinearLayout>(R.id.cellular_settings_header)
        val cellularHeaderTextView = header.findViewById<TextView>(R.id.header_text_view)
        cellularHeaderTextView.text = activity.getString(R.string.configure_cell_network_header)

        val apnHeader = view.findViewById<TextInputLayout>(R.id.apn_input_layout)
        apnHeader.hint = activity.getString(R.string.configure_APN)

        mApnEditText = view.findViewById(R.id.apn_edit_text)
        mApnUserEditText = view.findViewById(R.id.apn_user_edit_text)
        mApnPasswordEditText = view.findViewById(R.id.apn_password_edit_text)

        mUploadSpinner = view.findViewById(R.id.upload_spinner)

        // Must fill the string list before the adapter is built, because ArrayAdapter keeps and
        // displays the list it is given.
        createUploadFrequencies()

        mAdapter = ArrayAdapter(activity, R.layout.measurement_text_view, mUploadFrequencyStrings)
        mUploadSpinner!!.adapter = mAdapter
        mUploadSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Position maps straight into the parallel list: with fifteen-minute modes
                // available, position 2 is FourPerHour.
                val frequency = mUploadFrequencies[position]
                mDevice?.cellularSettings?.reportTimes?.setUploadFrequency(frequency)

                Answers.getInstance().logCustom(CustomEvent("Upload Frequency Changed"));
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Runs after the adapter is attached so that the spinner index chosen there refers to a
        // filled list.
        updateFromDevice()

        return view

    }


    /**
     * Stores the device and refreshes the widgets. Before onCreateView the safe calls skip the
     * null views, and the frequency list is still empty, so no spinner selection is tried.
     */
    fun setDevice(device : Device)
    {
        mDevice = device
        updateFromDevice()
    }

    private fun updateFromDevice()
    {
        // With no device or no cellular settings the widgets keep whatever they showed.
        if (mDevice != null && mDevice!!.cellularSettings != null)
        {
            mApnEditText?.setText(mDevice!!.cellularSettings!!.apn)
            mApnUserEditText?.setText(mDevice!!.cellularSettings!!.user)
            mApnPasswordEditText?.setText(mDevice!!.cellularSettings!!.password)
            mClockViewAM?.setSelectedSections(mDevice!!.cellularSettings!!.reportTimes!!.amUploadTimes)
            mClockViewPM?.setSelectedSections(mDevice!!.cellularSettings!!.reportTimes!!.pmUploadTimes)

            val cellularUploadFrequency = mDevice!!.cellularSettings!!.reportTimes!!.getUploadFrequency()

            //select correct upload frequency in spinner
            for (index in 0..mUploadFrequencies.size-1)
            {
                if (mUploadFrequencies[index] == cellularUploadFrequency)
                {
                    mUploadSpinner!!.setSelection(index)
                    break
                }
            }
        }
    }

    private fun createUploadFrequencies()
    {
        // Cleared first so that calling this again rebuilds the lists without duplicates.
        mUploadFrequencies.clear()
        mUploadFrequencyStrings.clear()
        addUploadFrequency(UploadFrequency.Off, activity!!.getString(R.string.configure_Upload_off))
        addUploadFrequency(UploadFrequency.OnePerHour, activity!!.getString(R.string.configure_Upload_one_per_hour))

        var reportTimes : ReportTimes? = null
        if (mDevice?.cellularSettings != null)
        {
            reportTimes = mDevice?.cellularSettings?.reportTimes
        }

        //add more options for non-hourly report times
        if (reportTimes!!.fifteenMinuteModesAvailable)
        {
            addUploadFrequency(UploadFrequency.FourPerHour, activity!!.getString(R.string.configure_Upload_four_per_hour) )
            addUploadFrequency(UploadFrequency.FourPerHourNightMode, activity!!.getString(R.string.configure_Upload_four_per_hour_night) )
            addUploadFrequency(UploadFrequency.PerMeasurementInterval, activity!!.getString(R.string.configure_Upload_per_measurement_interval) )
        }

        //in case device is initialized with a option filtered out above
        //add it in
        val selectedFrequency = mDevice?.cellularSettings?.reportTimes?.getUploadFrequency()
        // Appends the device's current frequency when it is one of the filtered-out modes, so the
        // spinner can still show it. The contains check keeps it from being added twice when the
        // modes were already listed.
        if (!mUploadFrequencies.contains(selectedFrequency) &&
                selectedFrequency == UploadFrequency.FourPerHour)
        {
            addUploadFrequency(UploadFrequency.FourPerHour, activity!!.getString(R.string.configure_Upload_four_per_hour) )
        }
        else if (!mUploadFrequencies.contains(selectedFrequency) &&
                selectedFrequency == UploadFrequency.FourPerHourNightMode)
        {
            addUploadFrequency(UploadFrequency.FourPerHourNightMode, activity!!.getString(R.string.configure_Upload_four_per_hour_night) )
        }
        else if (!mUploadFrequencies.contains(selectedFrequency) &&
                selectedFrequency == UploadFrequency.PerMeasurementInterval)
        {
            addUploadFrequency(UploadFrequency.PerMeasurementInterval, activity!!.getString(R.string.configure_Upload_per_measurement_interval) )
        }
    }

    /**
     * Adding through this one method keeps the two lists the same length and in step.
     */
    private fun addUploadFrequency(frequency: UploadFrequency, string: String)
    {
        mUploadFrequencies.add(frequency)
        mUploadFrequencyStrings.add(string)
    }

    override fun onPause() {
        super.onPause()
        // Text fields are saved only when the fragment pauses, unlike the schedule, which is saved
        // on each change.
        mDevice?.cellularSettings?.apn = mApnEditText?.getText().toString()
        mDevice?.cellularSettings?.user = mApnUserEditText?.getText().toString()
        mDevice?.cellularSettings?.password = mApnPasswordEditText?.getText().toString()
        hideKeyboard()
    }

    // Hides the soft keyboard for the activity's content view
    fun hideKeyboard() {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The content view's window token is used so this works whichever field holds focus.
        var view = activity!!.findViewById<View>(android.R.id.content)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Called by a ClockView before it accepts a new hour. Example: with moreThan6UploadsEnabled
     * false and 6 hours already chosen across AM and PM, this returns false and shows a toast. A
     * null flag or missing settings allow the selection.
     */
    override fun shouldAllowNewSelection() : Boolean
    {
        // Only 6 upload hours a day are allowed unless more than 6 uploads are enabled
        if (mDevice?.cellularSettings != null &&
                mDevice?.cellularSettings?.reportTimes?.moreThan6UploadsEnabled == false &&
                mDevice!!.cellularSettings!!.reportTimes!!.getUploadTimesCount() >= 6)
        {
            Toast.makeText(activity!!, R.string.configure_Only_6_hours_allowed, Toast.LENGTH_LONG).show()
            Answers.getInstance().logCustom(CustomEvent("Upload Time Only 6 Allowed"));
            return false
        }
        return true
    }

    /**
     * Writes the full selection list for the AM or PM half into the device's report times as soon
     * as it changes.
     */
    override fun didUpdateSelection(isAM : Boolean, selections : List<Boolean>)
    {
        mDevice?.cellularSettings?.reportTimes?.setUploadTimes(isAM, selections)
        Answers.getInstance().logCustom(CustomEvent("Upload Time Changed"));
    }
}
