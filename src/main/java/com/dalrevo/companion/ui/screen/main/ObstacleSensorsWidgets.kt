/*
 * Shows the horizontal obstacle sensor widget at the bottom center of the screen when the current
 * aircraft has horizontal obstacle detectors and obstacle avoidance, and the view model reports a
 * connection. Each flow is built from the RcLink fetched from Koin, following its rc and then that
 * rc's aircraft with flatMapLatest, so a new controller or aircraft switches every flow over to
 * it. Distance readings are converted by ObstacleDataAdapter and pushed into the view model, while
 * the avoidance-enabled flag goes straight to the widget.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.adapters.ObstacleDataAdapter
import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidget
import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel
import com.dalrevo.facade.vehicle.RcLink

import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

import org.koin.java.KoinJavaComponent

@Composable
fun ObstacleSensorWidgets(modifier: Modifier = Modifier) {
    val horizontalViewModel = viewModel<ObstacleHorizontalSensorWidgetViewModel>()

    // remember keeps one flow across recompositions so collectAsState does not resubscribe each
    // time; the value is false until the first emission and whenever there is no rc or aircraft.
    val hasHorizontal by remember {
        KoinJavaComponent.get<RcLink>(RcLink::class.java).rc.flatMapLatest { rc ->
            rc?.aircraft?.flatMapLatest { aircraft ->
                flowOf(aircraft?.horizontalObstacleDetectors != null)
            } ?: flowOf(false)
        }
    }.collectAsState(false)

    if (hasHorizontal) {
        val isConnected by horizontalViewModel.isAircraftConnected.collectAsState()
        val distanceCircle by remember {
            // Emits null when the rc, aircraft, detectors or distances field is missing, which
            // makes the effect below push nothing.
            KoinJavaComponent.get<RcLink>(RcLink::class.java).rc.flatMapLatest { rc ->
                rc?.aircraft?.flatMapLatest { aircraft ->
                    aircraft?.horizontalObstacleDetectors
                        ?.distancesField?.listen()
                        ?: flowOf(null)
                } ?: flowOf(null)
            }
        }.collectAsState(null)

        // Falls back to true when the avoidance field is absent, so the widget is then shown as
        // enabled.
        val horizontalAvoidanceEnabled by remember {
            KoinJavaComponent.get<RcLink>(RcLink::class.java).rc.flatMapLatest { rc ->
                rc?.aircraft?.flatMapLatest { aircraft ->
                    aircraft?.obstacleAvoidance
                        ?.isHorizontalAvoidanceEnabledField?.listen()
                        ?: flowOf(true)
                } ?: flowOf(true)
            }
        }.collectAsState(true)

        val hasObstacleAvoidance by remember {
            KoinJavaComponent.get<RcLink>(RcLink::class.java).rc.flatMapLatest { rc ->
                rc?.aircraft?.flatMapLatest { aircraft ->
                    flowOf(aircraft?.obstacleAvoidance != null)
                } ?: flowOf(false)
            }
        }.collectAsState(false)

        if (isConnected && hasObstacleAvoidance) {
            // Keyed on the latest reading, so the effect restarts and pushes once for each new
            // value.
            LaunchedEffect(distanceCircle) {
                distanceCircle?.let {
                    horizontalViewModel.push(ObstacleDataAdapter.toHorizontalObstacleData(it.distances))
                }
            }

            // The caller's modifier goes to the widget, not to this full-screen Box.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                ObstacleHorizontalSensorWidget(
                    enabled = horizontalAvoidanceEnabled,
                    modifier = modifier,
                )
            }
        }
    }
}
