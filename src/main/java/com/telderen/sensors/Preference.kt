/*
 * One selectable unit option; its linked types align by position with other options.
 */
package com.telderen.sensors

class Preference(
    val preferenceString: String,
    decimals: Int,
    units: ArrayList<DataType>, //order matters
    setDefault: Boolean = false
) {
    val precisionChange: Int = decimals
    val linkedDataTypes: ArrayList<DataType> = units
    var isDefault: Boolean = setDefault
}
