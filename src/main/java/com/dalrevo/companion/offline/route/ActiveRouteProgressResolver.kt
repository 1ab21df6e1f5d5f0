/*
 * Turns live telemetry into a stream of route progress for the mission the aircraft is running,
 * and keeps the last value in persisted aircraft state so it outlives restarts. The constructor
 * starts two coroutines: one restores the last progress from aircraft state, and the other writes
 * every new progress value back. `progressFlow` combines execution state, sampled location,
 * uploading state, relative altitude and waypoint index, and picks a branch based on the execution
 * state. While a waypoint mission runs, it caches the mission's path as an `ActiveRoute` and
 * passes the current 3D location and a derived waypoint index to `RouteProgressResolver`. Other
 * states reuse the last known progress, or clear the cached route and emit null.
 */
package com.dalrevo.companion.offline.route

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.route.Progress
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.Path
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.persist_state.AircraftStateDoubleDelegate
import com.dalrevo.persist_state.AircraftStateFloatDelegate
import com.dalrevo.persist_state.AircraftStateIntDelegate
import com.dalrevo.persist_state.AircraftStateLongDelegate
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.sample
import org.koin.java.KoinJavaComponent
import timber.log.Timber

// Picks the persisted-state delegate matching the requested value type.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> AircraftState.stateProperty(key: String): ReadWriteProperty<Any?, T?> =
    when (T::class) {
        // Only these four value types are supported; any other reified type throws before a
        // delegate is created, so the unchecked cast only ever sees a delegate of the requested
        // type.
        Int::class -> AircraftStateIntDelegate(this, key, null)
        Long::class -> AircraftStateLongDelegate(this, key, null)
        Double::class -> AircraftStateDoubleDelegate(this, key, null)
        Float::class -> AircraftStateFloatDelegate(this, key, null)
        else -> throw IllegalArgumentException("Unsupported type ${T::class}")
    } as ReadWriteProperty<Any?, T?>

/**
 * Instances must be closed to stop the two persistence coroutines; `progressFlow` itself is cold
 * and runs in whatever scope collects it.
 */
class ActiveRouteProgressResolver(
    vehicleLocation: Flow<Location?>,
    executionState: Flow<MissionExecutionState?>,
    uploadingState: Flow<MissionUploadingState?>,
    aircraftState: Flow<AircraftState?>,
    altitudeRaw: Flow<Float?>,
    wpIndexFlow: Flow<Int?>,
) : AutoCloseable {

    // SupervisorJob keeps a failure in one launched collector from cancelling the other.
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())
    // Both services are resolved lazily from Koin on first access, which first happens inside the
    // combine lambda.
    private val fullRouteResolver: FullRouteResolver by KoinJavaComponent.inject<FullRouteResolver>(FullRouteResolver::class.java)
    private val routeMappingService: RouteMappingService by KoinJavaComponent.inject<RouteMappingService>(RouteMappingService::class.java)

    // `activeRoute`, `startWpIndex` and `activePath` are written only by the combine lambda; they
    // cache the route across emissions of the same mission.
    private var activeRoute: ActiveRoute? = null
    private var startWpIndex: Int? = null // Working mission's first WP index
    private var activePath: Path? = null

    // Holds the uploading state from the previous emission, so a NotUploaded or Uploading to
    // Uploaded transition can be detected.
    private val previousUploadingState = MutableStateFlow<MissionUploadingState?>(null)
    private val previousExecutionState = MutableStateFlow<MissionExecutionState?>(null)

    // Shared between the combine lambda and both init coroutines: the first seeds it from storage,
    // the combine lambda updates or clears it, and the second persists it.
    private val lastKnownProgress = MutableStateFlow<ActiveRouteProgress?>(null)

    val progressFlow: Flow<ActiveRouteProgress?>

    init {
        // Restores progress only when both "mission_progress" and "active_mission_id" are present
        // in the aircraft state; otherwise the current value is left unchanged.
        coroutineScope.launch {
            aircraftState
                .collect {
                    if (it == null) return@collect
                    val progress by it.stateProperty<Float>("mission_progress")
                    val missionId by it.stateProperty<Int>("active_mission_id")
                    missionId?.let { mId ->
                        progress?.let { mProgress ->
                            lastKnownProgress.value = ActiveRouteProgress(mId, Progress(mProgress))
                        }
                    }
                }
        }
        // Null values are skipped, so clearing progress never erases the stored
        // "mission_progress"; the write targets the first aircraft state that `aircraftState`
        // emits.
        coroutineScope.launch {
            lastKnownProgress.collect { value ->
                if (value == null) return@collect
                val aircraft = aircraftState.first()
                if (aircraft == null) return@collect
                var p by aircraft.stateProperty<Float>("mission_progress")
                p = value.progress.value
            }
        }
        // Location is sampled at most every 200 ms to limit recomputation, and `conflate` at the
        // end lets slow collectors see only the latest result.
        progressFlow = combine(
            executionState,
            vehicleLocation.sample(200),
            uploadingState,
            altitudeRaw,
            wpIndexFlow,
        ) { eState, loc, uState, relativeAltitude, wpIndex ->
            if (loc == null) return@combine null

            Timber.v("eState: $eState, uState: $uState, wpIndex: $wpIndex")

            // `previousState` is captured before being overwritten; the UnknownMission branch
            // below still compares against it.
            val previousState = previousUploadingState.value
            if (
                (previousState is MissionUploadingState.Uploading
                    || previousState is MissionUploadingState.NotUploaded)
                && uState is MissionUploadingState.Uploaded
            ) {
                // On the upload-complete transition, the mapped progress of index 0 (or zero) is
                // emitted immediately, skipping the execution-state handling for this emission.
                previousUploadingState.value = uState
                val progress = routeMappingService.getMap(uState.missionId)?.progressMap
                    ?.getParentProgress(0) ?: Progress(0.0F)
                return@combine ActiveRouteProgress(uState.missionId, progress)
            }

            previousUploadingState.value = uState

            when (eState) {
                is MissionExecutionState.Executing.WaypointMission -> {
                    // A null or negative waypoint index yields no progress and leaves
                    // `lastKnownProgress` untouched.
                    if (wpIndex == null || wpIndex < 0) return@combine null
                    val progress = run {
                        // Waypoint 0 needs no geometry: progress comes straight from the mapping's
                        // progress map, or is 0, and the route caches are left as they are.
                        if (wpIndex == 0) {
                            val progress = routeMappingService.getMap(eState.missionId)
                                ?.progressMap
                                ?.getParentProgress(0) ?: Progress(0.0F)
                            return@run ActiveRouteProgress(eState.missionId, progress)
                        }
                        // Any exception inside this block, including a missing altitude origin or
                        // an empty path rejected by `ActiveRoute`, is logged and turned into a
                        // null progress.
                        val error = runCatching {
                            val map = routeMappingService.getMap(eState.missionId)?.indexMap
                            var startRouteIndexCandidate: Int? = null
                            var additionalOffset = 0
                            if (map != null) {
                                // Probes mapped indices 1 and 2 for the first one with a parent
                                // waypoint index, counting each miss in `additionalOffset`. For
                                // example, index 1 is unmapped and index 2 maps to 5: the offset
                                // is 1, the candidate is 5 and `startRouteIndex` becomes 4.
                                for (i in 1..<3) {
                                    startRouteIndexCandidate = map.getParentWaypointIndex(i) ?: run {
                                        additionalOffset++
                                        continue
                                    }
                                    break
                                }
                            }
                            // When no candidate is found, the route starts at 0; a positive
                            // candidate is shifted down by one, and 0 stays 0.
                            val startRouteIndex = if (startRouteIndexCandidate == null) {
                                0
                            } else {
                                if (startRouteIndexCandidate > 0) {
                                    startRouteIndexCandidate - 1
                                } else {
                                    startRouteIndexCandidate
                                }
                            }
                            // The path is resolved once and reused across emissions of the same
                            // mission until a non-executing state clears activePath. The full route
                            // is preferred, with the mission's own path as the fallback.
                            var path = activePath?.takeIf { activeRoute?.missionId == eState.missionId }
                            if (path == null) {
                                path = fullRouteResolver.resolvePath(eState.missionId)
                                path = path ?: eState.mission.path
                            }
                            // An existing route for the same mission is kept as is, so its
                            // precomputed distances are not rebuilt on every emission.
                            val route = activeRoute.let { r ->
                                if (r == null || r.missionId != eState.missionId) {
                                    ActiveRoute(eState.missionId, path)
                                } else {
                                    r
                                }
                            }
                            activeRoute = route
                            startWpIndex = startRouteIndex
                            activePath = path
                            // "altitude_origin" is read from aircraft state on the IO dispatcher,
                            // and stays null if the aircraft state or the stored value is absent.
                            val alt = withContext(Dispatchers.IO) {
                                val aircraft = aircraftState.first()
                                var altitude: Double? = null
                                aircraft?.read("altitude_origin") { stream ->
                                    altitude = stream.readDouble()
                                }
                                return@withContext altitude
                            }
                            if (alt == null || relativeAltitude == null) {
                                error("Altitude origin is unknown.")
                            }
                            // The absolute altitude is the stored origin plus the relative
                            // altitude, both passed as WGS84, together with the latitude and
                            // longitude given to `fromRadians`.
                            val currentLocation = Location.fromRadians(
                                loc.lat, loc.lon, Altitude(alt + relativeAltitude, ReferenceSystem.WGS84)
                            )
                            // Worked example with `startRouteIndex` 4 and `additionalOffset` 1:
                            // wpIndex 1 gives 4+1-1-0 = 4, and wpIndex 3 gives 4+3-1-1 = 5; the
                            // offset is only subtracted from wpIndex 2 onward.
                            val finalIndex = startRouteIndex + wpIndex - 1 - if (wpIndex < 2) 0 else additionalOffset
                            val progress = RouteProgressResolver.resolveProgress(currentLocation, finalIndex, route)
                            return@run ActiveRouteProgress(eState.missionId, progress)
                        }
                        if (error.isFailure) {
                            Timber.w("Failed to calculate progress. Message: ${error.exceptionOrNull()?.message}")
                            Timber.v(error.exceptionOrNull(), "Stacktrace:")
                        }
                        return@run error.getOrNull()
                    }
                    // During lidar calibration the freshly computed progress is discarded and the
                    // last known progress is re-emitted unchanged.
                    if (eState.activeActions.any { it is MissionAction.LidarCalibration }) {
                        previousExecutionState.value = eState
                        return@combine lastKnownProgress.value
                    }
                    // This may store null after a failed computation; the persistence collector
                    // ignores null values.
                    lastKnownProgress.value = progress
                    previousExecutionState.value = eState
                    progress
                }
                is MissionExecutionState.Paused, is MissionExecutionState.Executing.Resuming -> {
                    // Pausing and resuming freeze progress at the last known value.
                    previousExecutionState.value = eState
                    return@combine lastKnownProgress.value
                }
                MissionExecutionState.NotExecuting -> {
                    when (uState) {
                        // Once the upload state is known and nothing is executing, all cached
                        // route data and the last progress are cleared.
                        MissionUploadingState.NotUploaded,
                        is MissionUploadingState.Uploaded,
                        is MissionUploadingState.Uploading -> {
                            activeRoute = null
                            startWpIndex = null
                            activePath = null
                            lastKnownProgress.value = null
                            previousExecutionState.value = eState
                            return@combine null
                        }
                        // With no known upload state, the last progress is kept rather than
                        // dropped.
                        MissionUploadingState.Unknown, null -> {
                            previousExecutionState.value = eState
                            return@combine lastKnownProgress.value
                        }
                    }
                }
                MissionExecutionState.Executing.UnknownMission -> {
                    when (uState) {
                        is MissionUploadingState.Uploaded -> {
                            // Progress is kept only when the same mission was already Uploaded in
                            // the previous emission; otherwise the route caches are cleared, but
                            // `lastKnownProgress` is kept.
                            if (previousState is MissionUploadingState.Uploaded
                                && previousState.missionId == uState.missionId
                            ) {
                                previousExecutionState.value = eState
                                return@combine lastKnownProgress.value
                            }
                            activeRoute = null
                            startWpIndex = null
                            activePath = null
                            previousExecutionState.value = eState
                            return@combine null
                        }
                        MissionUploadingState.NotUploaded, MissionUploadingState.Unknown, is MissionUploadingState.Uploading, null -> {
                            activeRoute = null
                            startWpIndex = null
                            activePath = null
                            previousExecutionState.value = eState
                            return@combine null
                        }
                    }
                }
                MissionExecutionState.Unknown, null -> {
                    activeRoute = null
                    startWpIndex = null
                    activePath = null
                    previousExecutionState.value = eState
                    return@combine null
                }
            }
        }.conflate()
    }

    // Precomputes the total path length and the cumulative distance at each waypoint for the
    // progress resolver.
    class ActiveRoute(val missionId: Int, val path: Path) {
        private val distanceByWaypoints = mutableListOf<Double>()
        val totalDistance: Double

        init {
            // An empty path fails here, and the waypoint branch above turns this failure into a
            // null progress.
            require(path.locations.isNotEmpty()) { "Cannot resolve progress. Route doesn't have WPs." }
            // The total is the sum of distances between consecutive locations; for legs of 100 and
            // 50 it is 150.
            totalDistance = run {
                var l = 0.0
                val pairs = path.locations.zipWithNext()
                pairs.forEach { (l1, l2) ->
                    l += l1.getDistance(l2)
                }
                return@run l
            }
            // The list holds cumulative distance per waypoint, starting at 0; for the same legs it
            // is [0, 100, 150], so its last entry equals `totalDistance`.
            var previous: Location? = null
            var acc = 0.0
            path.locations.forEach { l ->
                val prev = previous
                if (prev == null) {
                    distanceByWaypoints.add(0.0)
                } else {
                    acc += prev.getDistance(l)
                    distanceByWaypoints.add(acc)
                }
                previous = l
            }
        }

        /**
         * Valid indices run from 0 to the number of path locations minus one; anything else throws
         * IllegalArgumentException.
         */
        fun getDistanceForWaypoint(waypointIndex: Int): Double {
            require(waypointIndex in 0..<distanceByWaypoints.size) { "Waypoint index should be in range: 0..${distanceByWaypoints.size - 1}." }
            return distanceByWaypoints[waypointIndex]
        }
    }

    class ActiveRouteProgress(val routeId: Int, val progress: Progress) {
        /**
         * Prints the raw progress value instead of the `Progress` object.
         */
        override fun toString(): String {
            return "ActiveRouteProgress(routeId=$routeId, progress=${progress.value})"
        }
    }

    override fun close() {
        // Stops only the two persistence coroutines; any collection of `progressFlow` continues
        // until its own scope ends.
        coroutineScope.cancel()
    }
}
