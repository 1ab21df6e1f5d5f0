/*
 * A serialization annotation holding a name string for properties or classes. Being @SerialInfo,
 * it appears in serial descriptor annotations, where formats can read it.
 */
package ucs.vsm.sdk.commands

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Target(
    AnnotationTarget.PROPERTY,
    AnnotationTarget.CLASS
)
@Retention(AnnotationRetention.RUNTIME)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class Name(val name: String)
