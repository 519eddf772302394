package com.telderen.sensors

/**
 * Holds metadata for one data type, and every field is set once in init and never changes.
 * Converter matches units only through name, so names must be unique across types.
 */
class DataType(
    val name: String,
    val group: String,
    val units: String,
    val header: String,
    val axis: String,
    val graphType: String,
    val keyId: Int,
    val dataRequest: Int,
    val historical: Boolean = false
) {
    /**
     * Default constructor for the data type.
     *
     * @param name The unique type of the data type.
     * @param group The group string of the data type.
     * @param units The units that the data is represented in.
     * @param header The header of that data in data grids
     * @param axis The axis (if applicable) that the data is graphed on.
     * @param graphType The type of graph for ingesting and outputting reports.
     * @param keyId The key shared by the types of one kind of data.
     * @param dataRequest The unique request number of this data type.
     * @param historical Whether the data type is only kept for older data.
     */

    /**
     * The index of this data type: its unique dataRequest number.
     *
     * @return The index.
     */
    val index: Int
        get() = dataRequest
}
