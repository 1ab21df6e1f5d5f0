package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.Phrase
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlin.jvm.internal.Ref

/**
 * Warns only when armed goes from false to true while smart RTH is reported off. Null values on
 * either side never warn.
 */
fun warnIfSmartRthDisabled(
    controller: FlightController,
    previousArmState: Ref.ObjectRef<Boolean?>,
    armed: Boolean?,
    rthEnabled: Boolean?,
) {
    // Give a warning if the aircraft gets armed while the smart RTH setting is not enabled.
    val prevArm = previousArmState.element
    if (
        prevArm == false // startup (null) should not trigger a warning.
            && armed == true
            && rthEnabled == false
    ) {
        controller.vehicleLog.w(
            Phrase.SmartRthDisabled.localized,
            VehicleLog.Source.Vsm,
        )
    }
    // Saved on every call, null included, so a null arm state suppresses the warning on the next
    // transition.
    previousArmState.element = armed
}
