/*
 * Estimates pore-water EC from bulk EC, temperature and raw water content. It scales bulk EC by
 * the permittivity of water and divides by the bulk permittivity minus an offset.
 */
package com.telderen.sensors

object PoreWaterECModelTeros12Model : ScientificModel() {
    override fun output_type(): DataType {
        return DataTypes.enumTypes["SOIL_EC_PORE_WATER"]!!
    }

    fun calculate(bulk_ec: Double, soil_temp_c: Double, raw_vwc: Double, eob: Double = 4.1): Double {

        // At 25 °C this gives 80.3 - 0.37 * 5 = 78.45.
        val ep: Double = calculateEP(soil_temp_c)
        val eb: Double = calculateEB(raw_vwc)

        // If eb equals eob, the division gives an infinite or NaN double.
        return ep * bulk_ec / (eb - eob)

    }

    private fun calculateEB(raw_vwc: Double): Double {

        val rawVWCVal = raw_vwc
        var eb: Double

        // Sign-mirrored because Math.pow returns NaN for a negative base with a fractional
        // exponent.
        if (rawVWCVal > 0) {
            eb = 1.112e-18 * Math.pow(rawVWCVal, 5.607)
        } else {
            eb = -1.112e-18 * Math.pow(-rawVWCVal, 5.607)
        }

        return eb

    }

    private fun calculateEP(soil_temp_c: Double): Double {
        return 80.3 - 0.37 * (soil_temp_c - 20)
    }


}
