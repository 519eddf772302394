/*
 * Severity categories that Logger turns into bracketed prefixes.
 */
package com.telderen.dataloggerutility.utility

enum class LogType {
    APP,
    WARNING,
    INFO,
    ERROR,
    VERBOSE
}
