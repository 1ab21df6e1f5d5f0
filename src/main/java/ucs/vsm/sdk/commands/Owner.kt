package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.SubsystemType
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(
    AnnotationTarget.CLASS
)
/**
 * Runtime retention lets the owning subsystem be read through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Owner(val subsystemType: SubsystemType)
