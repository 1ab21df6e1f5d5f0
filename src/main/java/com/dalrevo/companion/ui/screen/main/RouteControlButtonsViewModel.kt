/*
 * Turns the opened route and the connected aircraft's flight-controller permissions into one of
 * five button states, and forwards button actions to that controller. buttonsState recomputes
 * whenever the opened route or any of the three permission flows emits. Each action reads the
 * current aircraft once and throws IllegalStateException when none is connected, so callers must
 * handle that exception.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.companion.Application
import com.dalrevo.companion.offline.route.RouteLibrary
import com.dalrevo.companion.ui.components.CompanionViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.koin.java.KoinJavaComponent

class RouteControlButtonsViewModel(
    app: Application,
) : CompanionViewModel(app) {

    private val routeLibrary: RouteLibrary by KoinJavaComponent.inject(RouteLibrary::class.java)

    val aircraftConnected: Flow<Boolean> =
        aircraft.map { it != null }

    /**
     * combine emits only after all four sources have emitted once; flatMapLatest drops the
     * previous aircraft's flows when the aircraft changes, and a null aircraft contributes null,
     * which no branch below treats as true.
     */
    val buttonsState: Flow<RouteControlButtonsState> =
        combine(
            routeLibrary.openedRoute,
            aircraft.flatMapLatest { it?.fc?.maySwitchToAuto ?: flowOf(null) },
            aircraft.flatMapLatest { it?.fc?.mayPause ?: flowOf(null) },
            aircraft.flatMapLatest { it?.fc?.mayResume ?: flowOf(null) },
        ) { openedRoute, maySwitchToAuto, mayPause, mayResume ->
            when {
                // Checks run from the latest route stage to the earliest, so mayResume true with
                // mayPause also true yields RoutePaused; the opened route decides only when all
                // three permissions are null or false.
                mayResume == true -> RouteControlButtonsState.RoutePaused
                mayPause == true -> RouteControlButtonsState.ExecutingRoute
                maySwitchToAuto == true -> RouteControlButtonsState.RouteUploaded
                openedRoute != null -> RouteControlButtonsState.RouteOpened
                else -> RouteControlButtonsState.NoOpenedRoute
            }
        }

    /**
     * The aircraft is read once here, so the call goes to whichever aircraft was connected at that
     * moment.
     */
    suspend fun cancelUploadedRoute() {
        val aircraft = aircraft.value
            ?: throw IllegalStateException("Aircraft is not connected.")
        aircraft.fc.cancelUploadedMission()
    }

    suspend fun onStartConfirm() {
        val aircraft = aircraft.value
            ?: throw IllegalStateException("Aircraft is not connected.")
        aircraft.fc.switchToAuto()
    }

    suspend fun onResumeConfirm() {
        val aircraft = aircraft.value
            ?: throw IllegalStateException("Aircraft is not connected.")
        aircraft.fc.resume()
    }

    suspend fun onHold() {
        val aircraft = aircraft.value
            ?: throw IllegalStateException("Aircraft is not connected.")
        aircraft.fc.pause()
    }

    suspend fun onStopConfirm() {
        val aircraft = aircraft.value
            ?: throw IllegalStateException("Aircraft is not connected.")
        aircraft.fc.switchToManual()
    }

    sealed class RouteControlButtonsState {
        data object RouteOpened : RouteControlButtonsState()
        data object RouteUploaded : RouteControlButtonsState()
        data object ExecutingRoute : RouteControlButtonsState()
        data object RoutePaused : RouteControlButtonsState()
        data object NoOpenedRoute : RouteControlButtonsState()
    }
}
