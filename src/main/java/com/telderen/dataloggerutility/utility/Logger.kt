/*
 * Writes prefixed log lines to standard output and to the Crashlytics log. Each shortcut method
 * passes its message to log with a fixed LogType.
 */
package com.telderen.dataloggerutility.utility

import com.crashlytics.android.Crashlytics

object Logger {

    fun log(type: LogType, message: String) {
        // The when covers every LogType, so a new constant needs its own prefix here. For example,
        // error("x") produces "[ERROR]: x".
        var output = when (type) {
            LogType.APP -> "[APP]: "
            LogType.WARNING -> "[WARNING]: "
            LogType.INFO -> "[INFO]: "
            LogType.ERROR -> "[ERROR]: "
            LogType.VERBOSE-> "[VERBOSE]: "
        }
        output += message
        println(output)
        Crashlytics.log(output)
    }

    fun app(message: String) {
        this.log(LogType.APP, message)
    }

    fun warning(message: String) {
        this.log(LogType.WARNING, message)
    }

    fun info(message: String) {
        this.log(LogType.INFO, message)
    }

    fun error(message: String) {
        this.log(LogType.ERROR, message)
    }

    fun verbose(message: String){
        this.log(LogType.VERBOSE, message)
    }


}
