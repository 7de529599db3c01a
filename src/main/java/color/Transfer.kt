/*
 * A transfer function maps one value to another; TransferCurve holds the seven curve parameters.
 */
package color

fun interface TransferFunction {
    fun transfer(value: Double): Double
}

class TransferCurve(
    val scale: Double,
    val offset: Double,
    val linearSlope: Double,
    val threshold: Double,
    val powerOffset: Double,
    val linearOffset: Double,
    val gamma: Double,
)
