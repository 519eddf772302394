/*
 * Turns a logging interval in minutes into display text, using string resources reached through
 * the wrapped Context. toString labels the interval itself, and timeLeft estimates remaining time
 * from a count of intervals. A 0-minute interval reads as off in both.
 */
package com.telderen.dataloggerutility.model

import android.content.Context
import android.content.ContextWrapper

import com.telderen.dataloggerutility.R

class Interval : ContextWrapper {
    var seconds = 0
    var minutes = 0

    constructor(minutes: Int, context: Context) : super(context) {
        this.minutes = minutes
        // seconds is derived only here; timeLeft scales by it, while toString and the off check
        // read minutes.
        seconds = minutes * 60
    }

    constructor(base: Context) : super(base)

    override fun toString(): String = if (minutes == 0) {
        getString(R.string.time_Off_not_logging)
    } else if (minutes == 1) {
        getString(R.string.time_1_minute)
    } else if (minutes <= 90) {
        getString(R.string.time_minutes_int_formatted, minutes)
    } else {
        // Integer division: 150 minutes shows as 2 hours.
        getString(R.string.time_hours_int_formatted, minutes / 60)
    }

    fun timeLeft(intervalsLeft: Double): String {
        if (minutes == 0) {
            return getString(R.string.time_Off_not_logging)
        }
        // Remaining minutes; e.g. a 15-minute interval (900 s) with 10 intervals left gives 150
        // minutes, then 2.5 hours.
        val minutes = intervalsLeft * seconds / 60
        return if (minutes <= 1.5) {
            getString(R.string.time_about_a_minute)
        } else if (minutes <= 60) {
            getString(R.string.time_minutes_formatted, minutes)
        } else {
            val hours = minutes / 60
            if (hours <= 24) {
                getString(R.string.time_hours_formatted, hours)
            } else {
                val days = hours / 24
                val months = days / 30
                if (days <= 365) {
                    if (months > 2) {
                        getString(R.string.time_months_formatted, months)
                    } else {
                        getString(R.string.time_days_formatted, days)
                    }
                } else {
                    val years = days / 365
                    getString(R.string.time_years_formatted, years)
                }
            }
        }
    }
}
