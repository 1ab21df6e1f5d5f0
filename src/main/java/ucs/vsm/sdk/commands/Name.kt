package ucs.vsm.sdk.commands

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(
    AnnotationTarget.PROPERTY,
    AnnotationTarget.CLASS
)
/**
 * Runtime retention lets the name be read through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Name(val name: String)
