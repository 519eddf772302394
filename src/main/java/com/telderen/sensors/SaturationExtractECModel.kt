/*
 * Converts bulk EC to saturation-extract EC.
 */
package com.telderen.sensors

object SaturationExtractECModel : ScientificModel() {
    override fun output_type(): DataType {
        return DataTypes.enumTypes["SOIL_EC_PORE_WATER"]!!
    }

    fun soilECSatExt(soilECBulk: Double, volWater: Double, rawVolWater: Double, tempC: Double? = null, terosOption: Boolean): Double {

        val soil_ec_pore = when{
            // Uses the Teros12 pore-water model when requested, which throws if tempC is null, and
            // otherwise uses the power-law model. The result is scaled by water content over pore
            // fraction.
            terosOption -> PoreWaterECModelTeros12Model.calculate(soilECBulk, tempC!!, rawVolWater)
            else -> PoreWaterECModel.soilECPoreWater(soilECBulk, rawVolWater)

        }

        // pore water EC scaled by water content over the pore fraction
        return soil_ec_pore * volWater / (1 - Coefficients.bulkDensity / Coefficients.particleDensity)
    }
}
