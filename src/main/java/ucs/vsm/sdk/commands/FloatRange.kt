/*
 * Runtime-retained serial annotation that gives a property a Float min and max, which the
 * property's serial descriptor exposes.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class FloatRange(val min:Float, val max:Float)
