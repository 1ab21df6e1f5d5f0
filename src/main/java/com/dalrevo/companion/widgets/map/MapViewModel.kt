/*
 * Builds the map's display state: waypoints, waypoint numbers and executed path segments for the
 * route opened in the route library and for the mission uploaded to the current aircraft, plus UI
 * toggles and the chosen map layer. Opened-route flows start from routeLibrary.route.
 * Uploaded-route flows start from the inherited aircraft flow, switched with flatMapLatest to that
 * aircraft's mission, upload state or execution state, and combined with tracking, mapping and
 * resolver services. Each result is exposed as a StateFlow in viewModelScope that runs only while
 * collected. The map layer is kept both in _uiState and in the DataStore; init mirrors the stored
 * value into state and onLayerChanged writes to both.
 */
package com.dalrevo.companion.widgets.map

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.widgets.datastore.PreferencesConstants
import com.dalrevo.companion.widgets.utils.ExecutedPathUtil
import com.dalrevo.facade.buildPath
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.route.IndexMap
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.Path
import com.dalrevo.facade.vehicle.route.RouteMappingService
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

class MapViewModel(application: Application) : CompanionViewModel(application) {
    private val dataStore: DataStore<Preferences> by inject(DataStore::class.java)
    private val routeLibrary: IRouteLibrary by inject(IRouteLibrary::class.java)

    private val trackingService: TrackingService by inject(TrackingService::class.java)
    private val fullRouteResolver: IFullRouteResolver by inject(IFullRouteResolver::class.java)
    private val routeMappingService: RouteMappingService by inject(RouteMappingService::class.java)

    /**
     * Initial layer until the DataStore emits; the same default is used when the preference is
     * missing.
     */
    private val _uiState = MutableStateFlow(MapState(chosenMapLayer = "mapbox://styles/mapbox/satellite-v9"))
    val uiState = _uiState.asStateFlow()

    val openedRouteWaypoints: StateFlow<List<Point>?>
    val uploadedRouteWaypoints: StateFlow<List<Point>?>
    val openedRouteWaypointNumbers: StateFlow<List<WaypointNumber>?>
    val uploadedRouteWaypointNumbers: StateFlow<List<WaypointNumber>?>
    val uploadedRouteTrackPath: StateFlow<Path?>

    /**
     * Executed part of the uploaded route, computed from the progress of the active track.
     */
    val executingRouteTrackPath: StateFlow<Path?>

    /**
     * Executed part of the route opened in the route library.
     */
    val openedRouteTrackPath: Flow<Path?>

    init {
        // distinctUntilChanged stops identical point lists from re-emitting, and WhileSubscribed()
        // with no timeout stops the upstream as soon as the last collector leaves.
        openedRouteWaypoints = routeLibrary.route
            .map { it?.buildPath()?.locations?.map(Location::toPoint) }
            .distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

        // flatMapLatest drops the previous aircraft's mission flow when the aircraft changes; a
        // null aircraft yields a single null.
        val mission = aircraft.flatMapLatest {
            it?.mission ?: flowOf(null)
        }
        uploadedRouteWaypoints = mission.map {
            it?.path?.locations?.map(Location::toPoint)
        }
            .distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

        // Numbers are 1-based positions, so the third opened waypoint is labelled 3.
        openedRouteWaypointNumbers = openedRouteWaypoints.map { waypoints ->
            waypoints?.mapIndexed { index, point ->
                WaypointNumber(index + 1, point)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

        val uploadingState = aircraft.flatMapLatest {
            it?.uploadingState ?: flowOf(null)
        }

        // Numbers exist only once an upload has finished; every other state, including null,
        // yields null. Because mappings are combined in, a mapping that arrives after the upload
        // still updates the numbers.
        uploadedRouteWaypointNumbers = uploadingState.combine(
            routeMappingService.mappings
        ) { uploadingState, mappings ->
            when (uploadingState) {
                null, MissionUploadingState.Unknown, MissionUploadingState.NotUploaded,
                is MissionUploadingState.Uploading ->
                    null

                is MissionUploadingState.Uploaded -> {
                    // When no mapping exists for this mission id, waypointNumbers numbers the path
                    // locations by their plain positions.
                    val mapping = mappings[uploadingState.missionId]
                    waypointNumbers(
                        uploadingState.mission.path, mapping?.indexMap)
                }
            }
        }.distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

        val executionState = aircraft.flatMapLatest { it?.executionState ?: flowOf(null) }
        // Executed part of the uploaded mission, shown only while it is not being executed and
        // only after a finished upload.
        uploadedRouteTrackPath = combine(
            uploadingState,
            executionState,
            trackingService.activeTrack,
        ) { uploading, execution, track ->
            when {
                // This check comes first, so even an Uploaded state yields null while the mission
                // is executing.
                execution is MissionExecutionState.Executing -> null
                uploading !is MissionUploadingState.Uploaded -> null
                else -> {
                    val uploadedRoute = fullRouteResolver.resolve(uploading.missionId)
                    if (uploadedRoute == null) {
                        Timber.v("Cannot get full route path, but it's uploaded. " +
                                "Uploaded mission id: ${uploading.missionId}")
                        // Fallback when the full route cannot be resolved: the first progress
                        // emission of the active track is applied to the uploaded mission path.
                        // With no active track the result is null.
                        track?.progress?.first()?.let {
                            ExecutedPathUtil.calculatePathByProgress(uploading.mission.path, it)
                        }
                    } else {
                        val progress =
                            trackingService.getTrack(uploadedRoute).progress.value
                        // Kotlin binds && tighter than ||, so this is completed OR (not executing
                        // AND no active track progress).
                        if (progress.isCompleted ||
                            execution is MissionExecutionState.NotExecuting &&
                            track?.progress?.value == null) {
                            return@combine null
                        }
                        // Prefers the resolver's full path and builds one from the resolved route
                        // only when that is null.
                        ExecutedPathUtil.calculatePathByProgress(
                            fullRouteResolver.resolvePath(uploading.missionId) ?: uploadedRoute.buildPath(),
                            progress)
                    }
                }
            }
        }
            .flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds), null)

        // Executed part of the uploaded mission, recomputed whenever the upload state or the
        // active track changes. It is null when there is no active track or the upload has not
        // finished.
        executingRouteTrackPath = uploadingState.combine(
            trackingService.activeTrack,
        ) { uploading, track ->
            when {
                track == null -> null
                uploading !is MissionUploadingState.Uploaded -> null
                else -> {
                    // When no full path is resolved for the mission id, the mission's own path is
                    // used with the same progress.
                    val uploadedPath = fullRouteResolver.resolvePath(uploading.mission.id)
                    if (uploadedPath == null) {
                        Timber.v("Cannot get full route path, but it's uploaded. " +
                                "Uploaded mission id: ${uploading.mission.id}")
                        ExecutedPathUtil.calculatePathByProgress(
                            uploading.mission.path, track.progress.first())
                    } else {
                        ExecutedPathUtil.calculatePathByProgress(uploadedPath, track.progress.first())
                    }
                }
            }
        }.flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds), null)

        // The active track's value is ignored; it only triggers a recompute, so a track change
        // rereads the opened route's progress through getTrack.
        openedRouteTrackPath = combine(routeLibrary.route, uploadingState, trackingService.activeTrack) { route, uploadingState, _ ->
            if (uploadingState is MissionUploadingState.Uploaded) {
                // An opened route with the uploaded route's GUID and first location is the uploaded
                // one, so no separate opened path is shown for it.
                val resolved = fullRouteResolver.resolve(uploadingState.mission.id)
                // The match needs both the same GUID and the same first location.
                if (resolved?.guid == route?.guid &&
                    uploadingState.mission.path.locations.firstOrNull() ==
                    route?.buildPath()?.locations?.firstOrNull()) {
                    return@combine null
                }
            }
            if (route == null) {
                return@combine null
            }
            // The Throwable catch would also catch CancellationException, so that case is rethrown
            // first to let coroutine cancellation propagate. Any other error is logged and gives a
            // null path.
            val progress = try {
                trackingService.getTrack(route).progress.value
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.w(e, "Error while reading the track of the opened route. Ignoring it.")
                return@combine null
            }
            ExecutedPathUtil.calculatePathByProgress(route.buildPath(), progress)
        }
            .flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5.seconds), null)

        // Collects for the lifetime of viewModelScope; every DataStore emission overwrites
        // chosenMapLayer, including the echo of a value written by onLayerChanged.
        viewModelScope.launch {
            dataStore.data.map {
                it[PreferencesConstants.chosenMapLayerPreference] ?:
                    "mapbox://styles/mapbox/satellite-v9"
            }.collect { layerKey ->
                _uiState.update { it.copy(chosenMapLayer = layerKey) }
            }
        }
    }

    /**
     * Each location is numbered by its parent waypoint index plus one, or by its own index plus
     * one when there is no index map. Locations whose parent index is null are dropped by
     * mapIndexedNotNull, so the result can be shorter than the path.
     */
    private fun waypointNumbers(path: Path, indexMap: IndexMap?) =
        path.locations.mapIndexedNotNull { index, location ->
            val waypointIndex = if (indexMap == null) index else indexMap.getParentWaypointIndex(index)
            waypointIndex?.let {
                WaypointNumber(it + 1, location.toPoint())
            }
        }

    /**
     * UI toggles and the chosen map style; chosenMapLayer has no default and must be given on
     * construction.
     */
    data class MapState(
        val focusOnDrone: Boolean = false,
        val isRotationEnabled: Boolean = true,
        val chosenMapLayer: String?,
    )

    data class Aircraft(
        val location: Location?,
        val heading: Float?,
    )

    /**
     * State is updated at once so the UI does not wait for the asynchronous DataStore write. The
     * write later re-emits the same value through the collector in init.
     */
    fun onLayerChanged(layer: String) {
        viewModelScope.launch {
            dataStore.edit {
                it[PreferencesConstants.chosenMapLayerPreference] = layer
            }
        }
        _uiState.update { it.copy(chosenMapLayer = layer) }
    }

    /**
     * Toggles the flag rather than setting it, so each call flips focus on or off.
     */
    fun focusOnDrone() {
        _uiState.update { it.copy(focusOnDrone = !it.focusOnDrone) }
    }

    /**
     * Each call flips rotation between enabled and disabled, starting from enabled.
     */
    fun switchMapRotation() {
        _uiState.update { it.copy(isRotationEnabled = !it.isRotationEnabled) }
    }
}
