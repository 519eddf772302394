/*
 * Evaluates A + Bx + Cx² + Dx³ + Ex⁴ + Z√x for the given coefficients; a negative x makes the root
 * term NaN.
 */
package com.telderen.sensors

import kotlin.math.pow

object VWCModel : ScientificModel() {
    override fun output_type(): DataType
        = DataTypes.enumTypes["RAWVOLWATER"]!!

    fun volWater(coef: VolWaterCoefficients, x: Double): Double {
        return coef.A + coef.B*x + coef.C*x.pow(2.0) + coef.D*x.pow(3.0) + coef.E*x.pow(4.0) + coef.Z*x.pow(0.5)
    }
}
