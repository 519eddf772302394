/*
 * Converts bulk soil EC to pore-water EC using a power law on raw volumetric water content.
 */
package com.telderen.sensors

object PoreWaterECModel : ScientificModel() {
    override fun output_type(): DataType {
        return DataTypes.enumTypes["SOIL_EC_PORE_WATER"]!!
    }

    fun soilECPoreWater(soilECBulk: Double, rawVolWater: Double): Double {
        return when {
            // Zero is handled separately because the negative exponent would give infinity.
            // Negative input is mirrored because Math.pow returns NaN for a negative base.
            rawVolWater == 0.0 -> 0.0
            rawVolWater < 0 -> -soilECBulk * 1.0672 * Math.pow(-rawVolWater, -1.514)
        else -> soilECBulk * 1.0672 * Math.pow(rawVolWater, -1.514)

        }
    }
}
