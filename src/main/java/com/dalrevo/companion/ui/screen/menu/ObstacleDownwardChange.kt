/*
 * Returns the view model's downward distance change handler as a reference.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

fun obstacleDownwardChange(viewModel: AircraftSettingsViewModel) =
    viewModel::onDownwardAvoidanceDistanceChange
