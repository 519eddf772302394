/*
 * Bound service that holds a fixed list of measurement intervals and one selected interval, both
 * reached through the binder that onBind returns. The initializer builds the list and preselects
 * its first entry, so clients read that entry until they set another.
 */
package com.telderen.dataloggerutility.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.telderen.dataloggerutility.model.Interval

internal class IntervalService : Service() {

    private val binder = IntervalBinder()

    inner class IntervalBinder : Binder() {
        val allIntervals: Array<Interval>
            get() = all

        // The setter takes only non-null values and the initializer assigns all[0], so the !! in
        // the getter always finds a value.
        var selectedInterval: Interval
            get() {
                return mSelectedInterval!!
            }
            set(newInterval) { mSelectedInterval = newInterval }
    }

    private var mSelectedInterval : Interval? = null
    private val all : Array<Interval>


    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    init {
        all = arrayOf(
                Interval(0, this),
                Interval(1, this),
                Interval(5, this),
                Interval(10, this),
                Interval(15, this),
                Interval(20, this),
                Interval(30, this),
                Interval(60, this),
                Interval(90, this),
                Interval(120, this),
                Interval(240, this),
                Interval(360, this),
                Interval(720, this)
        )
        this.mSelectedInterval = all[0]
    }
}
