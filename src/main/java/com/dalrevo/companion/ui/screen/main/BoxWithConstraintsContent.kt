/*
 * Lays out the overlays of the main screen inside a BoxWithConstraints. Its maxWidth sizes the
 * notification and upload cards, and its pixel constraints bound dragging. Each child is placed
 * with align in the enclosing box, and later children draw over earlier ones, so the dialog
 * placeholder, confirmation dialog and lost-control warning sit on top. The two button offsets are
 * MutableFloatState values owned by the caller, so a dragged position survives recompositions of
 * this function. UploadProgress reads the mission view model and draws only during an upload.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope

import com.dalrevo.companion.ui.components.dialog.DialogPlaceholder
import com.dalrevo.companion.ui.screen.SkyhubLostControlDialogViewModel
import com.dalrevo.companion.ui.screen.common.NotificationList
import com.dalrevo.companion.ui.viewmodels.MissionViewModel
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.facade.vehicle.route.MissionUploadingState

import org.koin.androidx.compose.koinViewModel

import kotlin.math.roundToInt

/**
 * Everything drawn over the widgets in the space under the top bar: battery bar, live-stream
 * badge, notifications, upload progress, obstacle radar, the aircraft and route buttons, the
 * dialog placeholder, the command confirmation and the lost-control warning.
 *
 * The aircraft control buttons can be dragged when the experimental feature allows it; their
 * offset is kept in [aircraftControlButtonsXoffset] and [aircraftControlButtonsYoffset] and kept
 * inside [BoxWithConstraintsScope]'s bounds.
 */
@Composable
fun BoxWithConstraintsScope.BoxWithConstraintsContent(
    activity: MainActivity,
    experimentalFeatures: State<ExperimentalFeatures>,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
    aircraftControlButtonsXoffset: MutableFloatState,
    aircraftControlButtonsYoffset: MutableFloatState,
) {
    // A null feature set, a missing AllowToMoveRouteControlButtons entry or a disabled one all
    // leave the buttons fixed. Only the first matching entry is looked at.
    val allowToMoveButtons = experimentalFeatures.value.set
        ?.filterIsInstance<ExperimentalFeature.AllowToMoveRouteControlButtons>()
        ?.firstOrNull()?.enabled ?: false

    BatteryTimeIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter),
        thickness = 4.dp,
        markerSize = 8.dp,
    )

    LiveStreamStatusIndicator(
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(start = 16.dp, top = 12.dp),
    )

    // The notification list takes 40% of the box width and the upload card below takes 30%. Both
    // hang from the top centre with the same 12dp top padding.
    NotificationList(
        modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(top = 12.dp)
            .width(maxWidth * 0.4f),
    )

    UploadProgress(
        modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(top = 12.dp)
            .width(maxWidth * 0.3f),
    )

    ObstacleSensorWidgets(
        modifier = Modifier.padding(bottom = 16.dp),
    )

    // Bounds for dragging: the buttons stay within the box.
    val maxXoffset = constraints.maxWidth.toFloat() / 2
    // Both bounds are half the box in pixels. X runs from 0 to half the width, because the column
    // starts at CenterStart and may only move right. Y runs from minus to plus half the height
    // around the vertical centre. For a 1080 x 720 px box that gives 0..540 on X and -360..360 on
    // Y.
    val maxYoffset = constraints.maxHeight.toFloat() / 2
    AircraftControlButtons(
        modifier = Modifier
            .align(Alignment.CenterStart)
            .padding(start = 16.dp)
            .offset {
                // The offset is read inside the lambda during placement, so a drag moves the
                // buttons without recomposing this function.
                IntOffset(
                    aircraftControlButtonsXoffset.floatValue.roundToInt(),
                    aircraftControlButtonsYoffset.floatValue.roundToInt(),
                )
            }
            .then(
                if (allowToMoveButtons) {
                    // The handler is keyed on the bounds, so it restarts with new limits when the
                    // box size changes. Without the keys it would keep clamping to the old size.
                    Modifier.pointerInput(maxXoffset, maxYoffset) {
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            // Each drag delta is added to the stored offset and clamped at once,
                            // so dragging past an edge stops the buttons there. For example, at X
                            // 530 with a maximum of 540, a 30 px drag gives 540, not 560.
                            aircraftControlButtonsXoffset.floatValue =
                                (aircraftControlButtonsXoffset.floatValue + dragAmount.x)
                                    .coerceIn(0f, maxXoffset)
                            aircraftControlButtonsYoffset.floatValue =
                                (aircraftControlButtonsYoffset.floatValue + dragAmount.y)
                                    .coerceIn(-maxYoffset, maxYoffset)
                        }
                    }
                } else {
                    // With the feature off, the buttons keep whatever offset is already stored but
                    // cannot be dragged.
                    Modifier
                }
            ),
    )

    RouteControlButtons(
        modifier = Modifier
            .align(Alignment.CenterEnd)
            .padding(end = 16.dp),
        openedPanel = openedPanel,
    )

    // This full-size box centres whatever DialogPlaceholder draws over the whole area.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        DialogPlaceholder()
    }

    ConfirmationDialog()

    val skyhubLostControlModel: SkyhubLostControlDialogViewModel = koinViewModel()
    val skyhubLostControlState by skyhubLostControlModel.uiState.collectAsState()
    // The warning is composed only while the model's state asks for it. It receives the activity's
    // lifecycle scope, so work it launches follows the activity rather than this composition.
    if (skyhubLostControlState.showSkyhubLostControlWarning) {
        SkyhubLostControlWarningContent(skyhubLostControlModel, activity.lifecycleScope)
    }
}

/**
 * The route upload progress, shown only while a route is being uploaded.
 */
@Composable
private fun UploadProgress(
    modifier: Modifier = Modifier,
    missionViewModel: MissionViewModel = koinViewModel(),
) {
    val missionStatus by missionViewModel.uiState.collectAsState()
    val uploadState = missionStatus.uploadState
    // The smart cast on the local val lets the Uploading state be passed on; any other upload
    // state draws nothing.
    if (uploadState is MissionUploadingState.Uploading) {
        Card(modifier = modifier) {
            Box(modifier = Modifier.padding(12.dp)) {
                // UploadMissionProgressContent returns something callable, and the trailing ()
                // invokes it inside the padded box.
                UploadMissionProgressContent(uploadState)()
            }
        }
    }
}
