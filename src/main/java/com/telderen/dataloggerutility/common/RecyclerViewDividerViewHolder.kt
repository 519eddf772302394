/*
 * Caches the divider view of a frame-layout recycler row; LAYOUT_ID gives the layout resource for
 * that row type.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.telderen.dataloggerutility.R

class RecyclerViewDividerViewHolder (view: FrameLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var divider: View = view.findViewById(R.id.divider)

    companion object {
        val LAYOUT_ID = R.layout.recycler_view_divider
    }
}
