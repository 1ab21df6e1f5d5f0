/*
 * Forwards only the telemetry values whose field matches a field taken from the given subsystem.
 * All other values are dropped.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Passes on only values of the downward avoidance enabled field.
class ListenBooleanFilterCollector(
        private val collector: FlowCollector<TelemetryValue<*>>,
        private val fc: Subsystem
    ) : FlowCollector<TelemetryValue<*>> {
        override suspend fun emit(value: TelemetryValue<*>) {
            // The field is fetched again on every value, and the cast throws when the subsystem is
            // not an ObstacleAvoidance.
            if (value.field == (fc as ObstacleAvoidance).isDownwardAvoidanceEnabledField()) {
                collector.emit(value)
            }
        }
    }
