/*
 * Returns the view model's upward distance change handler as a reference.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

fun obstacleUpwardChange(viewModel: AircraftSettingsViewModel) =
    viewModel::onUpwardAvoidanceDistanceChange
