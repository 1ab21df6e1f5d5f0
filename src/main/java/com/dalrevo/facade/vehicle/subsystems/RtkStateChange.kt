/*
 * Logs an aircraft error when RTK drops from Connected to Disabled or Other while linkLost is
 * true. Callers pass one Ref across calls; each call compares against the state the previous one
 * stored.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.rtk.RtkState
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlin.jvm.internal.Ref

fun onRtkStateChanged(
    controller: FlightController,
    lastKnownRtkState: Ref.ObjectRef<RtkState?>,
    linkLost: Boolean?,
    state: RtkState,
) {
    // A null previous state, as on the first call, never logs.
    when (lastKnownRtkState.element) {
        RtkState.Disabled,
        is RtkState.Other,
        null,
            -> {}

        is RtkState.Connected -> {
            when (state) {
                is RtkState.Connected -> {}

                RtkState.Disabled,
                is RtkState.Other,
                    -> {
                    // A null or false linkLost suppresses the error.
                    if (linkLost == true) {
                        controller.vehicleLog.e(
                            Phrase.RtkConnectionLost.localized,
                            VehicleLog.Source.Aircraft,
                        )
                    }
                }
            }
        }
    }
    lastKnownRtkState.element = state
}
