package com.telderen.sensors

/**
 * Subclasses override output_type() to name the data type their conversion produces.
 */
open class ScientificModel {
    open fun output_type(): DataType {
        //This is a conversion model from channel's raw unit and to output_type() unit, possibly with model parameters from the Coefficients object
        return DataTypes.enumTypes["" ]!!
    }
}
