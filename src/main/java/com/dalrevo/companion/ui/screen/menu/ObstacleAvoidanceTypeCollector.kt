/*
 * Adapts a downstream collector of view-model avoidance types so it can receive facade avoidance
 * type values, converting each one before passing it on.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector

internal class ObstacleAvoidanceTypeCollector<T>(
    private val collector: FlowCollector<AircraftSettingsViewModel.AvoidanceType?>
) : FlowCollector<T> {
    /**
     * The cast throws ClassCastException for a non-null value of another type; null reaches the
     * else branch.
     */
    override suspend fun emit(value: T) {
        // Facade avoidance type to view model avoidance type; anything else becomes null
        val emitted =
            when (value as ObstacleAvoidance.AvoidanceType?) {
                ObstacleAvoidance.AvoidanceType.Break
                    -> AircraftSettingsViewModel.AvoidanceType.Break

                ObstacleAvoidance.AvoidanceType.Avoid
                    -> AircraftSettingsViewModel.AvoidanceType.Avoid

                ObstacleAvoidance.AvoidanceType.Disabled
                    -> AircraftSettingsViewModel.AvoidanceType.Disabled

                else -> null
            }
        // Suspends until the downstream collector has handled the value.
        collector.emit(emitted)
    }
}
