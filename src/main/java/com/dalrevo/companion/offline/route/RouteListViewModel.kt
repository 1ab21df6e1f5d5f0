/*
 * Backs a route list screen for one mission. It loads routes from the remote facade or the local
 * repository into a request-state flow, and opens, downloads or deletes single routes through the
 * route library. Each operation coroutine and the download progress callback write a shared
 * nullable operation state, where null means idle. After each operation the terminal state is held
 * briefly or cleared right away. Deleting calls loadList again, which resets the request state to
 * Loading before the new result arrives.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.RouteDetailsRepository
import com.dalrevo.companion.route.RouteInfoRepository
import com.dalrevo.companion.ui.RequestResult
import com.dalrevo.facade.KnownDronePlatforms
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.proto.DomainProto

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import org.koin.java.KoinJavaComponent.inject

import timber.log.Timber

import ucs.vsm.sdk.model.VehiclePlatform

class RouteListViewModel : ViewModel() {

    /**
     * Koin resolves each dependency lazily, on its first access.
     */
    private val hciFacade: IUcsHciFacade by inject(IUcsHciFacade::class.java)
    private val routeLibrary: RouteLibrary by inject(RouteLibrary::class.java)
    private val routeInfoRepository: RouteInfoRepository by inject(RouteInfoRepository::class.java)
    private val routeDetailsRepository: RouteDetailsRepository by inject(RouteDetailsRepository::class.java)

    /**
     * Progress, success and Error states for the single route operations, with null when none is
     * shown; Error remains until closeErrorIfAny, or until handleError's timeout for delete
     * failures.
     */
    private val _routeOperationState = MutableStateFlow<RouteOperationState?>(null)
    val routeOperationState: StateFlow<RouteOperationState?> = _routeOperationState.asStateFlow()

    /**
     * Starts as Loading, so the screen shows loading before the first loadList call completes.
     */
    private val _requestState = MutableStateFlow<RequestResult<List<Route>>>(RequestResult.Loading)
    val loadingState: StateFlow<RequestResult<List<Route>>> = _requestState.asStateFlow()

    /**
     * Scroll state is kept in the view model, so it outlives the composables that read it.
     */
    private val _lazyListState = MutableStateFlow(LazyListState(0, 0))
    val lazyListState: StateFlow<LazyListState> = _lazyListState.asStateFlow()

    /**
     * Runs in the caller's coroutine. Each branch catches its failures and publishes them as Error
     * rather than rethrowing.
     */
    suspend fun loadList(source: Source, mission: Mission) {
        _requestState.value = RequestResult.Loading
        when (source) {
            Source.Ucs -> {
                try {
                    // Every known platform name is passed as a vararg, limiting the server query
                    // to those platforms.
                    val platforms = KnownDronePlatforms.entries.map { it.ugcsPlatformName }.toTypedArray()
                    val missionRoutes = hciFacade.getRoutes(mission.id, *platforms)
                        .mapNotNull { missionRoute ->
                            // Routes of unknown platforms are skipped
                            val knownPlatform = KnownDronePlatforms
                                .toVehiclePlatform(missionRoute.vehicleProfile.platform.code)
                                ?: return@mapNotNull null

                            // A missing local copy gives Remote. A copy with the same
                            // modificationUuid gives Synchronized, and a copy with a different one
                            // gives Outdated.
                            val localRoute = routeInfoRepository.get(missionRoute.id)
                            val routeState = when {
                                localRoute == null -> State.Remote
                                localRoute.modificationUuid == missionRoute.modificationUuid -> State.SavedLocally.Synchronized
                                else -> State.SavedLocally.Outdated
                            }

                            // creationTime arrives in epoch milliseconds; 0, for example, becomes
                            // the local date-time of 1970-01-01T00:00Z in the device time zone.
                            Route(
                                id = missionRoute.id,
                                name = missionRoute.name,
                                platform = knownPlatform,
                                creationTime = Instant.fromEpochMilliseconds(missionRoute.creationTime)
                                    .toLocalDateTime(TimeZone.currentSystemDefault()),
                                state = routeState
                            )
                        }
                    _requestState.update { RequestResult.Success(missionRoutes) }
                } catch (exception: Throwable) {
                    // If the coroutine was cancelled, this rethrows the cancellation, so it isn't
                    // reported as a load error.
                    currentCoroutineContext().ensureActive()
                    Timber.e(exception, "Route list loading failed. ")
                    _requestState.update { RequestResult.Error(exception) }
                }


            }

            Source.LocalStorage -> {
                try {
                    val routesGroupedByMission = routeInfoRepository
                        .list(mission)
                        .map {
                            // Local entries are always marked Synchronized, because this path
                            // doesn't compare them with the server.
                            Route(
                                id = it.ucsId,
                                name = it.name,
                                platform = it.vehiclePlatform,
                                creationTime = it.creationTime,
                                state = State.SavedLocally.Synchronized
                            )
                        }
                    _requestState.update { RequestResult.Success(routesGroupedByMission) }
                } catch (exception: Throwable) {
                    Timber.e(exception, "Failed to load the missions list from the local storage.")
                    _requestState.update { RequestResult.Error(exception) }
                }
            }
        }
    }

    /**
     * Launches in viewModelScope. onFinish runs only on success, after the state has returned to
     * null.
     */
    fun openRoute(
        source: Source,
        selectedRoute: Route,
        onFinish: suspend () -> Unit = { }
    ) {
        viewModelScope.launch {
            when (source) {
                Source.Ucs -> {
                    try {
                        // This path never sets Opening; the progress states come from the
                        // downloadFromUcs callback.
                        val route = downloadFromUcs(selectedRoute)

                        routeLibrary.open(route)
                        _routeOperationState.update { RouteOperationState.Opened }
                        _routeOperationState.value = null
                        onFinish()
                    } catch (e: Throwable) {
                        Timber.e(e, "Failed to downloading route #$selectedRoute.")
                        _routeOperationState.update { RouteOperationState.Error(e) }
                    }
                }

                Source.LocalStorage -> {
                    try {
                        _routeOperationState.update { RouteOperationState.Opening }
                        val route = routeInfoRepository.get(selectedRoute.id)
                        // The IllegalStateException thrown here is caught below and published as
                        // Error.
                        check(route != null) { "Cannot open local route, if it's not saved locally." }

                        // Mission actions are attached before opening, so the library receives the
                        // complete route.
                        route.setAllMissionActions(routeDetailsRepository.get(route))

                        _routeOperationState.update { RouteOperationState.OpeningElevation }
                        routeLibrary.open(route)
                        _routeOperationState.update { RouteOperationState.Opened }
                        _routeOperationState.value = null
                        onFinish()
                    } catch (e: Throwable) {
                        Timber.e(e, "Error while opening route $selectedRoute")
                        _routeOperationState.update { RouteOperationState.Error(e) }
                    }
                }
            }
        }
    }

    fun getFromServer(
        selectedRoute: Route,
        onFinish: suspend () -> Unit = { }
    ) {
        viewModelScope.launch {
            try {
                val route = downloadFromUcs(selectedRoute)
                // The library reopens the downloaded copy only if that route is currently open;
                // otherwise the route is just saved.
                if (routeLibrary.openedRoute.value?.route?.ucsId == route.ucsId) {
                    routeLibrary.open(route)
                }
                _routeOperationState.update { RouteOperationState.Saved }

                // Saved is held for one second so the screen can show it, then cleared.
                delay(1.seconds)

                _routeOperationState.value = null
                onFinish()
            } catch (e: Throwable) {
                Timber.e(e, "Failed to save the route locally.")
                _routeOperationState.update { RouteOperationState.Error(e) }
            }
        }
    }

    /**
     * Clears whatever state is current, not only errors, and returns true only when that state was
     * Error. For example, with Deleting current, the state becomes null and the result is false.
     */
    fun closeErrorIfAny(): Boolean {
        return _routeOperationState
            .getAndUpdate { null }
            ?.let { it is RouteOperationState.Error }
            ?: false
    }

    private suspend fun downloadFromUcs(route: Route): com.dalrevo.companion.route.Route {
        // The request carries only the route id.
        val paramRoute = DomainProto.Route.newBuilder()
            .setId(route.id)
            .build()
        // Each progress stage maps to an operation state; DownloadingElevations is shown as
        // OpeningElevation.
        return routeLibrary.pullRoute(paramRoute) { progress ->
            _routeOperationState.update {
                when (progress.stage) {
                    RouteLibrary.RoutePullingStage.ProcessingRoute -> RouteOperationState.ProcessingRoute
                    RouteLibrary.RoutePullingStage.DownloadingElevations -> RouteOperationState.OpeningElevation
                }

            }
        }
    }

    fun delete(
        source: Source,
        mission: Mission,
        route: Route,
        onAllRoutesDeleted: suspend () -> Unit = { }
    ) {
        viewModelScope.launch {
            // Deleting is set before any work, so the screen shows it even if the deletion fails
            // at once.
            _routeOperationState.update{ RouteOperationState.Deleting }

            try {
                deleteRouteAndHandleMission(source, mission, route, onAllRoutesDeleted)

                // If the deleted route is the open one, it is closed so the library no longer
                // holds a deleted route.
                if (route.id == routeLibrary.openedRoute.value?.route?.ucsId) {
                    routeLibrary.closeRoute()
                }

                _routeOperationState.update { RouteOperationState.Deleted }
                // Deleted is shown for one second, then cleared.
                delay(1.seconds)
                _routeOperationState.value = null
            } catch (e: Throwable) {
                handleError(e, route)
            }
        }
    }

    private suspend fun deleteRouteAndHandleMission(
        source: Source,
        mission: Mission,
        route: Route,
        onAllRoutesDeleted: suspend () -> Unit
    ) {
        // The library's contains check runs after the delete, so it sees whether the mission still
        // has routes.
        routeLibrary.deleteRoute(route.id)
        if (!routeLibrary.contains(mission)) {
            handleAllRoutesDeleted(source, mission, onAllRoutesDeleted)
        } else {
            loadList(source, mission)
        }
    }

    private suspend fun handleAllRoutesDeleted(
        source: Source,
        mission: Mission,
        onAllRoutesDeleted: suspend () -> Unit
    ) {
        // For the server source the list is reloaded, since the server may still list routes. For
        // local storage the caller's callback decides what follows, because no local routes remain
        // to list.
        when (source) {
            Source.Ucs -> loadList(source, mission)
            Source.LocalStorage -> onAllRoutesDeleted()
        }
    }

    /**
     * Shows the error for three seconds, then clears it unless another operation has replaced it.
     */
    private suspend fun handleError(e: Throwable, route: Route) {
        Timber.e(e, "Failed to delete route #${route.id}.")
        val error = RouteOperationState.Error(e)
        _routeOperationState.value = error
        delay(3.seconds)
        // Clear the error only if no other state replaced it meanwhile
        _routeOperationState.update { if (it == error) null else it }
    }

    /**
     * id holds the server route id (ucsId for local entries). delete and getFromServer compare it
     * with the open route's ucsId.
     */
    data class Route(
        val id: Int,
        val name : String,
        val creationTime: LocalDateTime,
        val platform: VehiclePlatform,
        val state: State,
    )

    /**
     * Download state of a route as seen from this list; SavedLocally groups the two cases in which
     * a local copy exists.
     */
    sealed class State {

        sealed class SavedLocally : State() {

            /** When locally saved route differs from route saved on the server. */
            data object Outdated : SavedLocally()

            /** When locally saved route is the same as route saved on the server. */
            data object Synchronized : SavedLocally()
        }

        /** Route only exists on the server side. */
        data object Remote: State()
    }

    /**
     * Error is a plain class rather than a data class, so two instances are equal only if they are
     * the same object. handleError relies on this to clear only its own error.
     */
    sealed class RouteOperationState {

        data object OpeningElevation : RouteOperationState()

        data object Opening : RouteOperationState()

        data object Opened: RouteOperationState()

        data object Saved: RouteOperationState()

        data object Deleted : RouteOperationState()

        data object Deleting : RouteOperationState()

        data object ProcessingRoute : RouteOperationState()

        class Error(val exception: Throwable) : RouteOperationState()
    }
}
