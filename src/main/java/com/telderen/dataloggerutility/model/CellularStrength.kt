package com.telderen.dataloggerutility.model

class CellularStrength {
    /**
     * -1 marks a value not yet received; setToNone uses -2 instead.
     */
    var RSSI: Int = -1
    var attempt: Int = -1

    fun setToNone() {
        RSSI = -2
        attempt = -2
    }

    fun isFinished(): Boolean {
        // The -2 values from setToNone also count as finished.
        return RSSI != -1 && attempt != -1
    }

    fun strength(): SignalStrength {
        // -2 in both fields marks that no signal was found
        if (RSSI == -2 && attempt == -2) return SignalStrength.NONE

        // low RSSI is always weak
        if (RSSI <= 16) return SignalStrength.WEAK

        // medium RSSI is weak only when it took the third attempt
        if(RSSI <= 25 && attempt == 3) return SignalStrength.WEAK

        // For example, RSSI 20 on attempt 1 or 2 is good.
        if(RSSI <= 25 && attempt < 3) return SignalStrength.GOOD

        // high RSSI reached only on the third attempt
        if(attempt == 3) return SignalStrength.GOOD
        return SignalStrength.EXCELLENT
    }
}
