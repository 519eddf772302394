/*
 * Linear RecyclerView layout manager that differs from LinearLayoutManager only in turning off
 * predictive item animations.
 */
package com.telderen.dataloggerutility.layout

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet

class LinearLayoutManagerNoPredictive : LinearLayoutManager
{
    constructor(context: Context) : super(context)
    constructor(context: Context, spanCount: Int, reverseLayout: Boolean) : super(context, spanCount, reverseLayout)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    // With false, RecyclerView skips the extra pre-layout pass that predictive animations need for
    // items moving on or off screen.
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
