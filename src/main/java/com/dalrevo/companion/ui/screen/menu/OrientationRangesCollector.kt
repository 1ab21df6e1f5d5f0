/*
 * Maps each obstacle-avoidance Ranges value to the DistanceRanges of the orientation fixed at
 * construction and emits that downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector

// Picks the distance ranges matching the selected avoidance orientation.
internal class OrientationRangesCollector(
    private val collector: FlowCollector<ObstacleAvoidance.DistanceRanges>,
    private val orientation: AircraftSettingsViewModel.AvoidanceOrientation?
) : FlowCollector<ObstacleAvoidance.Ranges> {
    override suspend fun emit(value: ObstacleAvoidance.Ranges) {
        val ranges = when (orientation) {
            AircraftSettingsViewModel.AvoidanceOrientation.Horizontal -> value.horizontal
            AircraftSettingsViewModel.AvoidanceOrientation.Upward -> value.upward
            AircraftSettingsViewModel.AvoidanceOrientation.Downward -> value.downward
            // A null orientation makes every emit throw NoWhenBranchMatchedException, so no output
            // is produced.
            null -> throw NoWhenBranchMatchedException()
        }
        // One DistanceRanges is emitted for each incoming Ranges, in upstream order.
        collector.emit(ranges)
    }
}
