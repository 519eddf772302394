/*
 * Caches a label, an image, a text input and a text input layout for a linear-layout recycler row
 * whose resource is LAYOUT_ID.
 */
package com.telderen.dataloggerutility.common

import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telderen.dataloggerutility.R

class LabelAndEditTextViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var label: TextView = view.findViewById(R.id.label_sensor_formatted_name)
    var textInput: TextInputEditText = view.findViewById(R.id.text_input)
    /**
     * Kept apart from textInput because hint and error display belong to the input layout, not the
     * edit text.
     */
    var textLayout: TextInputLayout = view.findViewById(R.id.text_input_layout)
    var image: ImageView = view.findViewById(R.id.image_sensor_image)

    companion object {
        val LAYOUT_ID = R.layout.edit_text_label_viewholder
    }
}
