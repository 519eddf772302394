/*
 * Caches the text input inside a text input layout recycler row; the layout itself is kept as
 * view, and LAYOUT_ID gives its resource.
 */
package com.telderen.dataloggerutility.common

import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import com.telderen.dataloggerutility.R

class EditTextViewHolder(view: TextInputLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var textInput: TextInputEditText = view.findViewById(R.id.text_input)

    companion object {
        val LAYOUT_ID = R.layout.edit_text_view_holder
    }
}
