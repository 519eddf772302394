/*
 * Parses a comma-separated carrier record, with its parentheses and quotes removed, into status,
 * name, MCCMNC and AcT. Only a record of exactly five fields is read, and any other record keeps
 * the "N/A" and unknown defaults.
 */
package com.telderen.dataloggerutility.model

class Carrier(string: String) {
    var name: String = "N/A"
    var AcT: String = "N/A"
    var status: CarrierStatus = CarrierStatus.unknown
    var MCCMNC: String = "N/A"
    init {
        val list = string.replace("(", "").replace(")", "").replace("\"", "").split(",")
        if (list.size == 5) {
            list[0].toIntOrNull()?.let {
                if (CarrierStatusHelper.dictionary[it] != null)
                    status = CarrierStatusHelper.dictionary[it]!!
            }
            name = list[1]
            MCCMNC = list[3]
            list[4].toIntOrNull()?.let {
                when (it) {
                    // An AcT code outside 0 to 6 leaves "N/A".
                    0, 1 -> AcT = "2G"
                    3 -> AcT = "2G EDGE"
                    2, 4, 5, 6 -> AcT = "3G"
                }
            }
        }
    }
}
