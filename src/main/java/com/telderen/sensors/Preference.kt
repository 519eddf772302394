package com.telderen.sensors

/**
 * linkedDataTypes positions line up across a group's options, since measurements select by index.
 * isDefault marks the selected option.
 */
class Preference(
    val preferenceString: String,
    val precisionChange: Int,
    val linkedDataTypes: ArrayList<DataType>, //order matters
    var isDefault: Boolean
)
