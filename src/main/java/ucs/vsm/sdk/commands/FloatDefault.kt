/*
 * Runtime-retained serial annotation that puts a Float default on a property, where the property's
 * serial descriptor exposes it.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class FloatDefault(val value:Float)
