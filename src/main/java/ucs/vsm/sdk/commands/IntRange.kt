/*
 * Runtime-retained serial annotation that gives a property an Int min and max, which the
 * property's serial descriptor exposes.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class IntRange(val min:Int, val max:Int)
