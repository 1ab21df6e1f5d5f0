/*
 * Attaches a NumericSemantic to a property; SerialInfo makes it readable through descriptor
 * element annotations, where the parameter definition builder picks it up.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import kotlin.annotation.AnnotationTarget
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Target(AnnotationTarget.PROPERTY)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class Semantic(
    val value: NumericSemantic
)
