/*
 * Shows the cell network test screen for the connected device by taking that device's test
 * manager, passing it to a list adapter, and registering as the manager's delegate so that each
 * state change reloads the list. Row taps come back through onClick with an action string as the
 * first argument. That action either starts the test or, after a confirmation dialog, starts a
 * carrier search. The delegate link is set in onCreateView and cleared in onDetach. Back
 * navigation is refused while the manager reports a carrier search in progress.
 */
package com.telderen.dataloggerutility.connect

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.manager.CellNetworkTestManager
import com.telderen.dataloggerutility.manager.CellNetworkTestManagerDelegate
import com.telderen.dataloggerutility.manager.CellNetworkTestState
import com.telderen.dataloggerutility.utility.Logger

class CellNetworkTestFragment : BaseFragment(), ItemClicked, CellNetworkTestManagerDelegate {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: CellNetworkTestAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mCellNetworkTestManager: CellNetworkTestManager? = null
    private var mDialogBeingDisplayed: Boolean = false

    override var showBackButton : Boolean = true
    /**
     * Back is blocked only when a manager exists, inProgress() is true and searchingForCarriers is
     * true. In that case a long toast is shown and false is returned; any other combination allows
     * navigation.
     */
    override fun shouldNavigateBack(): Boolean {
        return if( mCellNetworkTestManager == null || !mCellNetworkTestManager!!.inProgress()
                || !mCellNetworkTestManager!!.searchingForCarriers ) {
            true
        } else {
            Toast.makeText(activity, activity!!.getString(R.string.test_Carriers_in_progress_toast), Toast.LENGTH_LONG).show()
            return false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {

        val v = inflater.inflate(R.layout.fragment_cell_network_test, container, false)

        val mainActivity = (activity as MainActivity)
        mainActivity.title = resources.getString(R.string.test_cell_network_title)

        // Without a binder or a connected device the bare view is returned, and the manager,
        // adapter and list stay null, so later state callbacks find no adapter and do nothing.
        if( mainActivity.binder == null
                || mainActivity.binder!!.connectedDevice() == null) {
            Logger.error("Loaded CellNetworkTestFragment but there was no device and CellNetworkTestManager")
            return v;
        }

        val device = mainActivity.binder!!.connectedDevice()!!
        mCellNetworkTestManager = device.cellTestManager
        // From here on the manager reports state changes to this fragment through didUpdateState.
        mCellNetworkTestManager!!.delegate = this

        mRecyclerView = v.findViewById(R.id.test_cell_recyclerview)
        mAdapter = CellNetworkTestAdapter(activity!!, mCellNetworkTestManager!!, this)
        mLayoutManager = LinearLayoutManager(activity!!.applicationContext)
        mRecyclerView!!.adapter = mAdapter
        mRecyclerView!!.layoutManager = mLayoutManager

        return v
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the delegate stops the manager from calling into a fragment that no longer has
        // the activity didUpdateState relies on.
        mCellNetworkTestManager?.delegate = null
    }

    override fun onClick(vararg args : String) {
        // The first argument is one of the CellNetworkTestAdapter action constants; other values
        // fall through both branches and do nothing.
        val action = args[0]
        if( action == CellNetworkTestAdapter.START_TEST_CLICKED ) {
            mCellNetworkTestManager!!.startTest()
            Answers.getInstance().logCustom(CustomEvent("Cell Network Test Run"))
        } else if( action == CellNetworkTestAdapter.LIST_CARRIERS_CLICKED ) {
            // Make sure this button isn't double-clicked into showing more than one dialog
            if( mDialogBeingDisplayed ) {
                return;
            }

            mDialogBeingDisplayed = true
            val wrapper = ContextThemeWrapper(activity, R.style.AlertTheme)
            val dialog = AlertDialog.Builder(wrapper).create()

            with(dialog) {
                setTitle(resources.getString(R.string.test_Carriers_alert_title))
                setMessage(resources.getString(R.string.test_Carriers_alert_message))
                setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(android.R.string.yes)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    mCellNetworkTestManager!!.startCarrierSearch()
                    mDialogBeingDisplayed = false
                    Answers.getInstance().logCustom(CustomEvent("Carrier Search Run"))
                }
                setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(android.R.string.no)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    mDialogBeingDisplayed = false
                }
                // This also resets the flag when the dialog closes some other way, such as a back
                // press or an outside touch, so the button can open the dialog again.
                setOnDismissListener {
                    dialogInterface -> dialogInterface.dismiss()
                    mDialogBeingDisplayed = false
                }
                show()
            }
        }
    }

    override fun didUpdateState(state: CellNetworkTestState) {
        // The adapter reload is posted to the UI thread whatever thread the manager calls from.
        // The null check covers a view that was set up without a device.
        activity!!.runOnUiThread {
            if( mAdapter != null ) {
                mAdapter!!.reloadData( state )
            }
        }
    }
}
