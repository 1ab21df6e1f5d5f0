package ucs.vsm.sdk.commands

/**
 * The default value for a [Double] argument
 * @param value the default value
 */
@Target(AnnotationTarget.PROPERTY)
annotation class DoubleDefault(val value: Double)
