package ucs.vsm.sdk.commands

/**
 * The range of allowed values for a [Double] argument
 * @param min the minimum value allowed
 * @param max the maximum value allowed
 */
@Target(AnnotationTarget.PROPERTY)
annotation class DoubleRange(val min: Double, val max: Double)
