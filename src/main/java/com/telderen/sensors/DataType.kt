package com.telderen.sensors

/**
 * Holds metadata for one data type, and every field is set once in init and never changes.
 * Converter matches units only through getName(), so names must be unique across types.
 */
class DataType(name: String, group: String, units: String, header: String, axis: String, graphType: String, priority: Int, index: Int, hidden: Boolean) {
    private val mName: String
    private val mGroup: String
    private val mUnits: String
    private val mHeader: String
    private val mAxis: String
    private val mGraphType: String
    private val mPriority: Int
    private val mIndex: Int
    private val mHidden: Boolean

    /**
     * Default constructor for the data type.
     *
     * @param name The unique type of the data type.
     * @param group The group string of the data type.
     * @param units The units that the data is represented in.
     * @param header The header of that data in data grids
     * @param axis The axis (if applicable) that the data is graphed on.
     * @param graphType The type of graph for ingesting and outputting reports.
     * @param priority The priority, by default, of how important this data is
     * @param index The index of the output from a sensor for this data.
     * @param hidden Whether or not this data type is available to ingest
     */
    init {
        // Parameters are stored as given without any checks, so empty strings and a negative
        // priority or index are kept.
        mName = name
        mGroup = group
        mUnits = units
        mHeader = header
        mAxis = axis
        mGraphType = graphType
        mPriority = priority
        mIndex = index
        mHidden = hidden
    }

    /**
     * The unique type of the data type.
     *
     * @return The unique type name.
     */
    fun getName() : String {
        return mName
    }

    /**
     * The group string of the data type.
     *
     * @return The group string.
     */
    fun getGroup() : String {
        return mGroup
    }

    /**
     * The units that the data is represented in.
     *
     * @return The units string.
     */
    fun getUnits() : String {
        return mUnits
    }

    /**
     * The header of that data in data grids.
     *
     * @return The header string.
     */
    fun getHeader() : String {
        return mHeader
    }

    /**
     * The axis (if applicable) that the data is graphed on.
     *
     * @return The axis string.
     */
    fun getAxis() : String {
        return mAxis
    }

    /**
     * The type of graph for ingesting and outputting reports.
     *
     * @return The graph type string.
     */
    fun getGraphType() : String {
        return mGraphType
    }

    /**
     * The priority, by default, of how important this data is
     *
     * @return The priority.
     */
    fun getPriority() : Int {
        return mPriority
    }

    /**
     * The index of the output from a sensor for this data.
     *
     * @return The index.
     */
    fun getIndex() : Int {
        // The index ties this type to a position in a sensor's output. It is stored, not checked
        // against any range.
        return mIndex
    }

    /**
     * Whether or not this data type is available to ingest
     *
     * @return Is this data type available to ingest
     */
    fun getHidden() : Boolean {
        return mHidden
    }
}
