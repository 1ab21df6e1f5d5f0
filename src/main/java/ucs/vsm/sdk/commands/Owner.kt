/*
 * An annotation that tags a class with the SubsystemType that owns it. @SerialInfo keeps it in the
 * class's serial descriptor, and runtime retention keeps it available for reflection.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.SubsystemType
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Target(
    AnnotationTarget.CLASS
)
@Retention(AnnotationRetention.RUNTIME)
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
annotation class Owner(val subsystemType: SubsystemType)
