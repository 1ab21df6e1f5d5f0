/*
 * Shows a column of aircraft command buttons driven by flows from the injected
 * AircraftControlButtonsViewModel. The composable returns early until the connection flow reports
 * true. It then collects three availability flags and the control mode, and each true flag adds
 * one button. A press vibrates and then hands ConfirmationDialogViewModel a CommandConfirmation
 * that wraps the matching confirm call. The command itself runs only after the user answers the
 * dialog that reads the same view model.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlightLand
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.ui.components.Vibrator
import com.dalrevo.companion.ui.components.theme.rounded16
import com.dalrevo.companion.ui.components.theme.rounded5
import com.dalrevo.companion.ui.components.theme.supportFabBackground
import com.dalrevo.companion.ui.components.theme.supportFabContent

import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * Take-off, land and return-home buttons for the connected aircraft, each shown while the flight
 * controller allows the command. Every command asks for confirmation first. Above them stands the
 * aircraft's control mode. Nothing is drawn while no aircraft is connected.
 */
@Composable
fun AircraftControlButtons(
    modifier: Modifier = Modifier,
    model: AircraftControlButtonsViewModel = koinViewModel(),
    confirmationModel: ConfirmationDialogViewModel = viewModel(),
) {
    // Every flow is collected with a false or null starting value, so nothing appears before the
    // first emission. Returning here also means the other flows are not collected while
    // disconnected.
    val connected by model.aircraftConnected.collectAsState(false)
    if (!connected) return

    val takeoffAvailable by model.takeoffAvailable.collectAsState(false)
    val landAvailable by model.landAvailable.collectAsState(false)
    val returnToHomeAvailable by model.returnToHomeAvailable.collectAsState(false)
    // Null until a mode is reported, which leaves the label out.
    val controlMode by model.controlMode.collectAsState(null)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        controlMode?.let {
            // On its own backdrop, like the top bar, so it reads over any map or camera picture.
            Text(
                text = it.description,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f), rounded5)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The button order is fixed: take-off, land, return home from top to bottom. A hidden
        // button leaves no gap, because the column spaces only the children it actually has.
        if (takeoffAvailable) {
            AircraftControlButton(Icons.Filled.FlightTakeoff, "Take off") {
                // The lambda is stored inside the confirmation and not run here. takeoffConfirm is
                // called only when the confirmation's onConfirm is invoked from the dialog.
                confirmationModel.showConfirmation(CommandConfirmation.Takeoff { model.takeoffConfirm() })
            }
        }
        if (landAvailable) {
            AircraftControlButton(Icons.Filled.FlightLand, "Land") {
                confirmationModel.showConfirmation(CommandConfirmation.Land { model.landConfirm() })
            }
        }
        if (returnToHomeAvailable) {
            AircraftControlButton(Icons.Filled.Home, "Return to home") {
                confirmationModel.showConfirmation(CommandConfirmation.ReturnToHome { model.returnToHomeConfirm() })
            }
        }
    }
}

/**
 * A 48dp rounded icon button that vibrates before it acts.
 */
@Composable
private fun AircraftControlButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) {
    // The vibrator is resolved from Koin when this button is composed and captured by its click
    // handler.
    val vibrator = koinInject<Vibrator>()
    // Vibration comes first and the caller's action second, so the feedback is felt even though
    // the action itself only opens a dialog.
    IconButton(
        onClick = {
            vibrator.vibrate(Vibrator.Duration.Short)
            onClick()
        },
        modifier = Modifier
            .background(color = supportFabBackground, shape = rounded16)
            .size(48.dp),
        colors = IconButtonDefaults.iconButtonColors(contentColor = supportFabContent),
    ) {
        Icon(imageVector = icon, contentDescription = contentDescription)
    }
}
