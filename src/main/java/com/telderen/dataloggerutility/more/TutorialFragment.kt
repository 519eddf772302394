package com.telderen.dataloggerutility.more

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telderen.dataloggerutility.R

/**
 * Fragment to show the information in the tutorial
 */

class TutorialFragment : Fragment() {

    companion object {
        val TITLE = "TITLE"
        val DESCRIPTION = "DESCRIPTION"
        val IMAGE = "IMAGE"
    }

    /**
     * These must be set before the view is created. They are plain fields, not fragment arguments.
     */
    var title: String? = null

    var description: String? = null

    var imageId: Int? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_tutorial_connect, container, false)

        val titleText = rootView.findViewById<TextView>(R.id.tutorial_title)

        // Title is null-checked, but the description view is not, so the layout must contain
        // tutorial_description.
        if (titleText != null) {
            titleText.text = title
        }

        val descriptionText = rootView.findViewById<TextView>(R.id.tutorial_description)
        descriptionText.text = description

        // With no imageId, the layout's own image is left in place.
        if (imageId != null) {
            val imageView = rootView.findViewById<ImageView>(R.id.tutorial_image_view)
            imageView.setImageResource(imageId!!)
        }

        return rootView
    }

}
