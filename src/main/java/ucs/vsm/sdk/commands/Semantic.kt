package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import kotlin.annotation.AnnotationTarget

/**
 * Only the first Semantic on an Int, Float or Double property is read.
 */
@Target(AnnotationTarget.PROPERTY)
annotation class Semantic(
    val value: NumericSemantic
)
