package com.telderen.dataloggerutility.model

import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class CellularSettings(reportTimesUint: Uint, apn: String, user: String, password: String, preferredMCC: Ushort, preferredMNC: Ushort, forceCarrierUbyte: Ubyte) {

    var reportTimes: ReportTimes = ReportTimes(reportTimesUint)
    var apn: String = apn
    var user: String = user
    var password: String = password
    var preferredMCC: Ushort = preferredMCC
    var preferredMNC: Ushort = preferredMNC
    // any nonzero raw value means the carrier is forced, as the packet writes it
    var forceCarrier: Boolean = forceCarrierUbyte.intValue() != 0

    /**
     * A forced carrier goes back as raw 1 and any other as 0, so an original raw 2 copies as 1.
     */
    fun copy(): CellularSettings {
        return CellularSettings(this.reportTimes.getRawValue(), this.apn, this.user, this.password, this.preferredMCC, this.preferredMNC, if (this.forceCarrier) Ubyte(1) else Ubyte(0))
    }

    /**
     * Report times are compared by raw value, and forceCarrier as a boolean, so raw 1 and raw 2
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is CellularSettings && this.reportTimes.getRawValue() == other.reportTimes.getRawValue() && this.apn == other.apn && this.user == other.user && this.password == other.password && this.preferredMCC == other.preferredMCC && this.preferredMNC == other.preferredMNC && this.forceCarrier == other.forceCarrier
    }
}
