/*
 * Caches the title text and progress bar of a recycler row whose layout resource is LAYOUT_ID.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.telderen.dataloggerutility.R

class CenteredLoadingViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    /**
     * Lookups run at construction, and the fields are non-null, so a layout missing an id fails
     * right there.
     */
    var title: AppCompatTextView = view.findViewById(R.id.centered_text_vew)
    var progress: ProgressBar = view.findViewById(R.id.centered_loading)

    companion object {
        val LAYOUT_ID = R.layout.centered_text_loading
    }
}
