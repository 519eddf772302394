/*
 * Shows the FAQ list with a search box in the options menu. The adapter is built in onCreateView
 * and the search view is wired up in onCreateOptionsMenu. Each change to the query text goes to
 * the adapter's filter, so results narrow while typing.
 */
package com.telderen.dataloggerutility.more

import android.os.Bundle
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.R

class FAQFragment : BaseFragment(), SearchView.OnQueryTextListener {

    var expandableListView: ExpandableListView? = null
    var adapter: FAQAdapter? = null
    private var mSearchView: SearchView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_faq, container, false)

        expandableListView = rootView.findViewById(R.id.faq_expandable_list)
        // The activity must be attached here, or the !! throws.
        adapter = FAQAdapter(activity!!)
        expandableListView?.setAdapter(adapter)

        // Without this call the options menu, and so the search box, is never created.
        setHasOptionsMenu(true)

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu == null || inflater == null) return

        inflater.inflate(R.menu.search_menu, menu)

        val searchItem = menu.findItem(R.id.action_search)
        mSearchView = searchItem.actionView as SearchView
        mSearchView!!.setOnQueryTextListener(this)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting does nothing extra, since filtering already follows every change.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Refilters on every change; an empty query matches every entry.
        adapter?.filterItems(newText)
        return false
    }

}
