/*
 * Builds the rows of a RecyclerView that shows a cellular network test's progress and results,
 * read from a CellNetworkTestManager. reloadData turns the manager's current fields and a
 * CellNetworkTestState into a flat list of Item rows, each tagged with a view type constant.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then map each type to a holder layout
 * and fill it. The constructor loads once from the manager's state; after that, items change only
 * when a caller invokes reloadData again. Button rows report taps to the optional click delegate
 * as string actions.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.ButtonViewHolder
import com.telderen.dataloggerutility.common.CenteredLoadingViewHolder
import com.telderen.dataloggerutility.common.RecyclerViewDividerViewHolder
import com.telderen.dataloggerutility.common.SectionHeaderViewHolder
import com.telderen.dataloggerutility.common.TitleDetailImageViewHolder
import com.telderen.dataloggerutility.common.TitleDetailViewHolder
import com.telderen.dataloggerutility.manager.CellNetworkTestManager
import com.telderen.dataloggerutility.manager.CellNetworkTestState
import com.telderen.dataloggerutility.model.SignalStrength
import com.telderen.dataloggerutility.utility.LocalizedString

import java.text.DateFormat

/**
 * The click delegate may be null, in which case button taps are ignored.
 */
class CellNetworkTestAdapter(private val mContext: Context,
                             private val cellTestManager: CellNetworkTestManager,
                             private var mClickDelegate: ItemClicked? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes, stored in Item.type and returned by getItemViewType. CENTERED and LOADING
     * share one holder layout, as do START_TEST and LIST_CARRIERS, and they differ only in how
     * they are bound.
     */
    companion object {
        val HEADER = 1
        val DETAIL = 2
        val IMAGE = 3
        val START_TEST = 4
        val LIST_CARRIERS = 5
        val CENTERED = 6
        val LOADING = 7
        val DIVIDER = 8

        /**
         * Action strings passed to the delegate's onClick so it can tell which button was pressed.
         */
        val START_TEST_CLICKED = "com.telderen.dataloggerutility.START_TEST_CLICKED"
        val LIST_CARRIERS_CLICKED = "com.telderen.dataloggerutility.LIST_CARRIERS_CLICKED"

    }

    /**
     * Rows in display order. reloadData clears and rebuilds this list on every call.
     */
    var items = ArrayList<Item>()

    /**
     * title is the row text for every type except DIVIDER. detail is read only for DETAIL rows and
     * drawable only for IMAGE rows, so a DIVIDER is built with defaults alone.
     */
    class Item(var type: Int, var title: String = "", var detail: String? = null,
               var drawable: Drawable? = null)

    init {
        this.reloadData(cellTestManager.state)
    }

    /**
     * Steps run in a fixed order: pick the status text, add the test results section if a server
     * is set, add the carriers section if a carrier list exists, then end with either the idle
     * controls or a single loading row.
     */
    fun reloadData(state: CellNetworkTestState) {
        items.clear()

        // add loading item if we are searching, otherwise button
        var loadingText = ""
        when (state) {
            CellNetworkTestState.notStarted -> loadingText = mContext.getString(R.string.test_Not_started)
            CellNetworkTestState.gettingDeviceVersion, CellNetworkTestState.gettingTrait, CellNetworkTestState.turningOffDeviceDebug, CellNetworkTestState.turningOffGSMDebug -> loadingText = mContext.getString(R.string.test_Getting_configuration)
            CellNetworkTestState.initializingGSM, CellNetworkTestState.pollingGSMStatus ->
                loadingText = mContext.getString(R.string.test_Initializing_GSM)
            CellNetworkTestState.searchingForNetwork -> loadingText = mContext.getString(R.string.test_Searching_for_network)
            CellNetworkTestState.startingInternetConnection -> loadingText = mContext.getString(R.string.test_Starting_internet)
            CellNetworkTestState.collectingCellularInfo -> loadingText = mContext.getString(R.string.test_Collecting_cellular_info)
            CellNetworkTestState.receivingCarrierInfo -> loadingText = mContext.getString(R.string.test_Receiving_carrier_info)
            CellNetworkTestState.receivingRSSI -> loadingText = mContext.getString(R.string.test_Receiving_RSSI)
            CellNetworkTestState.sendingTestPackets -> loadingText = mContext.getString(R.string.test_Sending_test_packets)
            CellNetworkTestState.pollingTestPacketStatus -> loadingText = mContext.getString(R.string.test_Polling_test_status)
            CellNetworkTestState.queryingSIMStatus -> loadingText = mContext.getString(R.string.test_Checking_SIM_status)
            CellNetworkTestState.askingForCarriers -> loadingText = mContext.getString(R.string.carriers_Searching)
            CellNetworkTestState.finished -> loadingText = mContext.getString(R.string.test_Finished)
            CellNetworkTestState.shuttingDown -> loadingText = mContext.getString(R.string.test_Shutting_down)
            else -> {}
        }

        //Test Results
        if (cellTestManager.server != null) {

            // The date row and its header appear only after the test has a start time. The time is
            // shown as the short date and short time in the default locale, joined by a space.
            if (cellTestManager.startDate != null) {
                items.add(Item(HEADER, mContext.getString(R.string.test_cell_Results)))

                val date = DateFormat.getDateInstance(DateFormat.SHORT).format(cellTestManager.startDate) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(cellTestManager.startDate)
                items.add(Item(DETAIL, mContext.getString(R.string.test_Date), date))

                addDividerItem()
            }

            // Once a server is known, its row is always present in the results section, even
            // before any other result arrives.
            items.add(Item(DETAIL, mContext.getString(R.string.test_Server), cellTestManager.server))

            addDividerItem()

            if (cellTestManager.carrier != null) {
                items.add(Item(DETAIL, mContext.getString(R.string.test_Carrier), cellTestManager.carrier))

                addDividerItem()
            }

            // The quality image is added only after the signal measurement reports finished. Each
            // of the five strength levels picks one icon, from cell_signal0 for NONE to
            // cell_signal4 for EXCELLENT.
            if (cellTestManager.signalStrength != null && cellTestManager.signalStrength!!.isFinished()) {
                val drawable: Drawable?
                when (cellTestManager.signalStrength!!.strength()) {
                    SignalStrength.NONE -> drawable = ContextCompat.getDrawable(mContext, R.drawable.cell_signal0)
                    SignalStrength.WEAK -> drawable = ContextCompat.getDrawable(mContext, R.drawable.cell_signal1)
                    SignalStrength.FAIR -> drawable = ContextCompat.getDrawable(mContext, R.drawable.cell_signal2)
                    SignalStrength.GOOD -> drawable = ContextCompat.getDrawable(mContext, R.drawable.cell_signal3)
                    SignalStrength.EXCELLENT -> drawable = ContextCompat.getDrawable(mContext, R.drawable.cell_signal4)
                }
                items.add(Item(IMAGE, mContext.getString(R.string.test_Connection_quality), null, drawable!!))

                addDividerItem()
            }

            // The test error is shown as centered text with the spinner hidden, not as a
            // title/detail pair.
            if (cellTestManager.cellTestErrorMessage != null) {
                items.add(Item(CENTERED, cellTestManager.cellTestErrorMessage!!))

                addDividerItem()
            }
        }

        val carriers = cellTestManager.carriers
        if (carriers != null) {

            // Drops a trailing divider so the carriers header does not sit directly under one. For
            // example, [Server, DIVIDER] becomes [Server] before HEADER is appended.
            if (items.isNotEmpty() && items.last().type == DIVIDER) {
                items.removeAt(items.size - 1)
            }

            items.add(Item(HEADER, mContext.getString(R.string.carriers_Results)))

            // Each carrier gives a DETAIL row, with its name as the title and AcT as the detail,
            // followed by a divider. An empty list leaves only the header.
            for (carrier in cellTestManager.carriers!!) {
                items.add(Item(DETAIL, carrier.name, carrier.AcT))
                addDividerItem()
            }

            if (cellTestManager.carrierErrorMessage != null) {
                items.add(Item(CENTERED, cellTestManager.carrierErrorMessage!!))

                addDividerItem()
            }
        }

        // Idle states (notStarted, finished, errorOccurred) end the list with optional status text
        // plus both buttons. Every other state ends with one LOADING row whose spinner is visible,
        // e.g. searchingForNetwork yields a single row with the searching text.
        if (state == CellNetworkTestState.notStarted || state == CellNetworkTestState.finished || state == CellNetworkTestState.errorOccurred) {
            if (loadingText.isNotEmpty()) items.add(Item(CENTERED, loadingText))

            items.add(Item(START_TEST, mContext.getString(R.string.test_Start_test_button)))
            items.add(Item(LIST_CARRIERS, mContext.getString(R.string.test_List_carriers_button)))
        } else
            items.add(Item(LOADING, loadingText))

        // Signals a full refresh, since the list is rebuilt rather than edited row by row.
        notifyDataSetChanged()
    }

    private fun addDividerItem() {
        items.add(Item(DIVIDER))
    }

    /**
     * The stored type code is used directly as the RecyclerView view type, which decides which
     * holder is created and reused for each row.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Layouts are inflated with attachToRoot false because RecyclerView attaches the views itself.
     * Each cast must match the layout's root: the divider root is a FrameLayout and the others are
     * LinearLayout. Unknown types fall back to a button layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER) {
            val v = LayoutInflater.from(parent.context).inflate(SectionHeaderViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return SectionHeaderViewHolder(v)
        } else if (viewType == DETAIL) {
            val v = LayoutInflater.from(parent.context).inflate(TitleDetailViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return TitleDetailViewHolder(v)
        } else if (viewType == IMAGE) {
            val v = LayoutInflater.from(parent.context).inflate(TitleDetailImageViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return TitleDetailImageViewHolder(v)
        } else if (viewType == CENTERED || viewType == LOADING) {
            val v = LayoutInflater.from(parent.context).inflate(CenteredLoadingViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return CenteredLoadingViewHolder(v)
        } else if (viewType == START_TEST || viewType == LIST_CARRIERS) {
            val v = LayoutInflater.from(parent.context).inflate(ButtonViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return ButtonViewHolder(v)
        } else if (viewType == DIVIDER) {
            val v = LayoutInflater.from(parent.context).inflate(RecyclerViewDividerViewHolder.LAYOUT_ID, parent, false) as FrameLayout
            return RecyclerViewDividerViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(ButtonViewHolder.LAYOUT_ID, parent, false) as LinearLayout
            return ButtonViewHolder(v)
        }

    }

    /**
     * Binding switches on the same type codes. DIVIDER rows, and any unknown type, get nothing
     * bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val type = getItemViewType(position)
        if (type == HEADER) {
            val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
            // Header titles pass through LocalizedString.get, while the other row types set their
            // title text directly.
            sectionHeaderViewHolder.title.text = LocalizedString.get(item.title, mContext)
        } else if (type == DETAIL) {
            val titleDetailViewHolder = holder as TitleDetailViewHolder
            titleDetailViewHolder.title.text = item.title
            titleDetailViewHolder.detail.text = item.detail
        } else if (type == IMAGE) {
            val titleDetailImageViewHolder = holder as TitleDetailImageViewHolder
            titleDetailImageViewHolder.title.text = item.title
            titleDetailImageViewHolder.image.setImageDrawable(item.drawable)
        } else if (type == CENTERED) {
            val centeredLoadingViewHolder = holder as CenteredLoadingViewHolder
            centeredLoadingViewHolder.title.text = item.title
            // Both CENTERED and LOADING set the spinner's visibility explicitly. The two types
            // share one holder layout, so a recycled view would otherwise keep the previous row's
            // setting.
            centeredLoadingViewHolder.progress.visibility = View.GONE
        } else if (type == LOADING) {
            val centeredLoadingViewHolder = holder as CenteredLoadingViewHolder
            centeredLoadingViewHolder.title.text = item.title

            centeredLoadingViewHolder.progress.visibility = View.VISIBLE
        } else if (type == START_TEST) {
            val buttonViewHolder = holder as ButtonViewHolder
            buttonViewHolder.button.text = item.title
            // The listener is replaced on every bind, so a recycled button always reports the
            // action of the row it currently shows.
            buttonViewHolder.button.setOnClickListener { mClickDelegate?.onClick(START_TEST_CLICKED) }
        } else if (type == LIST_CARRIERS) {
            val buttonViewHolder = holder as ButtonViewHolder
            buttonViewHolder.button.text = item.title
            buttonViewHolder.button.setOnClickListener { mClickDelegate?.onClick(LIST_CARRIERS_CLICKED) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
