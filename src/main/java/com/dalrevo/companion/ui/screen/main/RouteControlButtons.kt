/*
 * Shows the route control row on the main screen, picking a pair of buttons from the route state
 * that RouteControlButtonsViewModel exposes. Nothing is drawn while the aircraft is disconnected
 * or no route is open. Otherwise each state gives one small support icon button and one larger
 * labelled action button. A click does one of three things: it calls RouteLibrary or the view
 * model directly, it switches the opened panel, or it hands ConfirmationDialogViewModel a
 * CommandConfirmation that wraps a view model confirm method. Both button helpers vibrate briefly
 * before they run the click handler they were given.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrevo.companion.offline.route.RouteLibrary
import com.dalrevo.companion.ui.components.Vibrator
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.components.theme.extendedFabBackground
import com.dalrevo.companion.ui.components.theme.extendedFabContent
import com.dalrevo.companion.ui.components.theme.rounded16
import com.dalrevo.companion.ui.components.theme.supportFabBackground
import com.dalrevo.companion.ui.components.theme.supportFabContent
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import timber.log.Timber
import kotlinx.coroutines.launch

/**
 * openedPanel is hoisted state owned by the caller, so writing Upload to it changes which panel
 * the activity shows. The route view model comes from Koin, while the confirmation view model
 * comes from the plain viewModel() factory.
 */
@Composable
fun RouteControlButtons(
    modifier: Modifier = Modifier,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
    routeControlButtonsViewModel: RouteControlButtonsViewModel = koinViewModel(),
    confirmationModel: ConfirmationDialogViewModel = viewModel(),
) {
    // Only the upload click uses this, to dismiss any open dialog before the panel changes.
    val dialogController = koinInject<DialogController>()

    // The initial value is false, so nothing is drawn on first composition until the flow emits a
    // connected state. The early return then skips everything below, including the library lookup.
    val connectionState by routeControlButtonsViewModel.aircraftConnected.collectAsState(false)
    if (connectionState.not()) return

    val library = koinInject<RouteLibrary>()

    // Starting from NoOpenedRoute keeps the row empty until the view model emits a real state.
    val buttonsState by routeControlButtonsViewModel.buttonsState.collectAsState(
        RouteControlButtonsViewModel.RouteControlButtonsState.NoOpenedRoute
    )

    val scope = rememberCoroutineScope()

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        modifier = modifier,
    ) {
        // The delegated property cannot be smart cast, so it is rebound to a local val here, which
        // lets each is-branch read its subtype.
        when (val buttonsState = buttonsState) {
            RouteControlButtonsViewModel.RouteControlButtonsState.NoOpenedRoute -> {
                // nothing to show
            }

            is RouteControlButtonsViewModel.RouteControlButtonsState.RouteOpened -> {
                // Uses the helper's default camera icon. Clicking closes the open route through
                // RouteLibrary directly, not through the view model.
                SupportRouteButton(
                    onClick = { library.closeRoute() },
                )

                // Closing the dialog first means an open dialog is not left over the upload panel
                // once openedPanel switches to Upload.
                PrimaryRouteButton(
                    text = { Text("UPLOAD") },
                    icon = {
                        Icon(
                            imageVector = UploadIcon(),
                            contentDescription = "Upload Route",
                        )
                    },
                    onClick = {
                        dialogController.close()
                        openedPanel.value = MainActivity.OpenedPanel.Upload
                    },
                )
            }

            is RouteControlButtonsViewModel.RouteControlButtonsState.RouteUploaded -> {
                SupportRouteButton(
                    icon = {
                        Icon(
                            imageVector = CloseIcon(),
                            contentDescription = "Cancel Route",
                        )
                    },
                    onClick = {
                        scope.launch {
                            // runCatching keeps a failing cancel from escaping the launched
                            // coroutine and instead logs it through Timber. The scope is tied to
                            // this composition, so a pending call is cancelled if the row leaves
                            // the screen.
                            runCatching { routeControlButtonsViewModel.cancelUploadedRoute() }
                                .onFailure { Timber.e(it, "Error while executing cancel command.") }
                        }
                    },
                )

                // Start is not sent immediately: the bound onStartConfirm reference is wrapped in
                // a confirmation and passed to the dialog model.
                PrimaryRouteButton(
                    text = { Text("START") },
                    icon = {
                        Icon(
                            imageVector = StartIcon(),
                            contentDescription = "Start Route",
                        )
                    },
                    onClick = {
                        confirmationModel.showConfirmation(
                            CommandConfirmation.Start(routeControlButtonsViewModel::onStartConfirm)
                        )
                    },
                )
            }

            is RouteControlButtonsViewModel.RouteControlButtonsState.ExecutingRoute -> {
                // Stopping asks for confirmation while a route is executing, the same as in the
                // paused branch below.
                SupportRouteButton(
                    icon = {
                        Icon(
                            imageVector = StopIcon(),
                            contentDescription = "Stop Route",
                        )
                    },
                    onClick = {
                        confirmationModel.showConfirmation(
                            CommandConfirmation.Stop(routeControlButtonsViewModel::onStopConfirm)
                        )
                    },
                )

                PrimaryRouteButton(
                    text = { Text("PAUSE") },
                    icon = {
                        Icon(
                            imageVector = PauseIcon(),
                            contentDescription = "Pause Route",
                        )
                    },
                    onClick = {
                        scope.launch {
                            // Pause runs right away with no confirmation, unlike stop and resume,
                            // and any failure is only logged.
                            runCatching { routeControlButtonsViewModel.onHold() }
                                .onFailure { Timber.e(it, "Cannot pause mission.") }
                        }
                    },
                )
            }

            is RouteControlButtonsViewModel.RouteControlButtonsState.RoutePaused -> {
                SupportRouteButton(
                    icon = {
                        Icon(
                            imageVector = StopIcon(),
                            contentDescription = "Stop Route",
                        )
                    },
                    onClick = {
                        confirmationModel.showConfirmation(
                            CommandConfirmation.Stop(routeControlButtonsViewModel::onStopConfirm)
                        )
                    },
                )

                // Resume goes through the same confirmation path as start and stop, passing
                // onResumeConfirm as the callback.
                PrimaryRouteButton(
                    text = { Text("RESUME") },
                    icon = {
                        Icon(
                            imageVector = ResumeIcon(),
                            contentDescription = "Resume Route",
                        )
                    },
                    onClick = {
                        confirmationModel.showConfirmation(
                            CommandConfirmation.Resume(routeControlButtonsViewModel::onResumeConfirm)
                        )
                    },
                )
            }
        }
    }
}

/**
 * Draws a 40 dp icon button on the support background with the rounded16 shape. The camera icon is
 * used when the caller passes no icon. A short vibration fires before the caller's onClick.
 */
@Composable
private fun SupportRouteButton(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit = {
        Icon(
            imageVector = CameraIcon(),
            contentDescription = "Camera",
        )
    },
    onClick: () -> Unit,
) {
    val vibrator = koinInject<Vibrator>()

    IconButton(
        onClick = {
            vibrator.vibrate(Vibrator.Duration.Short)
            onClick()
        },
        modifier = modifier
            .background(
                color = supportFabBackground,
                shape = rounded16,
            )
            .size(40.dp),
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = supportFabContent,
        ),
        content = icon,
    )
}

/**
 * Draws a 56 dp high extended floating action button clipped to rounded16, with 2 dp default
 * elevation and the extended FAB colours. Text and icon are plain composable slots.
 */
@Composable
private fun PrimaryRouteButton(
    modifier: Modifier = Modifier,
    text: @Composable () -> Unit,
    icon: @Composable () -> Unit,
    onClick: () -> Unit
) {
    // Each button injects its own Vibrator, and a click vibrates briefly before running the
    // caller's handler.
    val vibrator = koinInject<Vibrator>()

    ExtendedFloatingActionButton(
        text = {
            text()
        },
        icon = {
            icon()
        },
        onClick = {
            vibrator.vibrate(Vibrator.Duration.Short)
            onClick()
        },
        modifier = modifier
            .clip(rounded16)
            .height(56.dp),
        containerColor = extendedFabBackground,
        contentColor = extendedFabContent,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = 2.dp,
        ),
    )
}
