/*
 * Returns the view model's horizontal distance change handler as a function reference.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

fun obstacleHorizontalChange(viewModel: AircraftSettingsViewModel) =
    viewModel::onHorizontalAvoidanceDistanceChange
