/*
 * Stand-in for the Crashlytics crash-reporting service, which no registry here serves: it keeps
 * the log lines it is given in memory instead of sending them anywhere.
 */
package com.crashlytics.android

object Crashlytics {
    val logged = ArrayList<String>()

    @JvmStatic
    fun log(msg: String?) {
        synchronized(logged) { logged.add(msg ?: "") }
    }
}
