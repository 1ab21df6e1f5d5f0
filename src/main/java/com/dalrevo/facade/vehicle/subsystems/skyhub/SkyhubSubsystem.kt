/*
 * Base for Skyhub subsystems, registered under the Skyhub subsystem type, with an abstract
 * clear().
 */
package com.dalrevo.facade.vehicle.subsystems.skyhub

import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import kotlinx.coroutines.flow.flow

abstract class SkyhubSubsystem(
    val kind: SkyhubSubsystemType
) : Subsystem(SubsystemType.Skyhub) {

    /**
     * A cold flow, so each collector receives the kind's title once.
     */
    val nameField = stringField("subsystem_name") { flow { emit(kind.title) } }

    abstract fun clear()
}
