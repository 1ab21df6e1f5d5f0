package ucs.vsm.sdk.commands

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/**
 * The range of allowed values for a [Double] argument
 * @param min the minimum value allowed
 * @param max the maximum value allowed
 */
@Target(AnnotationTarget.PROPERTY)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class DoubleRange(val min: Double, val max: Double)
