/*
 * Keeps a signal's RSSI and transmit power and maps them to a SignalStrength band. The constructor
 * and update both recompute strength, but assigning rssi or txPowerLevel directly leaves it stale.
 */
package com.telderen.dataloggerutility.model

import com.telderen.dataloggerutility.utility.Logger

class Signal {

    constructor(rssi: Int, txPowerLevel: Int) {
        this.rssi = rssi
        this.txPowerLevel = txPowerLevel
        calculateDistance()
    }

    var rssi: Int = 0

    var txPowerLevel: Int = 0

    var strength: SignalStrength? = null
        private set

    fun update(rssi: Int, txPowerLevel: Int) {
        this.rssi = rssi
        this.txPowerLevel = txPowerLevel
        calculateDistance()
    }

    private fun calculateDistance() {
        val n = 2
        // With n = 2, a tx of -59 and an rssi of -79 give exp 1.0 and distance 10, which lands in
        // GOOD.
        val exp = ((txPowerLevel - rssi).toDouble()) / (10 * n)
        val distance = Math.pow(10.0, exp)
        Logger.verbose("Distance: $distance")
        strength = when {
            distance > 20 -> SignalStrength.WEAK
            distance > 12 -> SignalStrength.FAIR
            distance > 5 -> SignalStrength.GOOD
            else -> SignalStrength.EXCELLENT
        }
    }

}
