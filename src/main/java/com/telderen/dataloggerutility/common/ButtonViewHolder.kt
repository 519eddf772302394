/*
 * Caches the button of a linear-layout recycler row so binding code skips repeated lookups;
 * LAYOUT_ID gives the matching layout resource.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.LinearLayout
import com.telderen.dataloggerutility.R

class ButtonViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var button: Button = view.findViewById(R.id.button)

    companion object {
        val LAYOUT_ID = R.layout.button_viewholder
    }
}
