/*
 * Signal quality bands from NONE to EXCELLENT; Signal's own calculation never yields NONE.
 */
package com.telderen.dataloggerutility.model

enum class SignalStrength {
    NONE,
    WEAK,
    FAIR,
    GOOD,
    EXCELLENT
}
