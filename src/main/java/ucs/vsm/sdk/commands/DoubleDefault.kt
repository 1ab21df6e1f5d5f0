package ucs.vsm.sdk.commands

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/**
 * The default value for a [Double] argument
 * @param value the default value
 */
@Target(AnnotationTarget.PROPERTY)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class DoubleDefault(val value: Double)
