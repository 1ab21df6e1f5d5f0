package com.dalrevo.companion.offline.route

import com.selsadex.math.linearInterpolation
import com.dalrevo.companion.Application
import com.dalrevo.companion.route.Progress
import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.TurnTypeFixer
import com.dalrevo.companion.route.elevation.ElevationService
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.buildPath
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.route.TurnType
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.known.GpsFixType
import java.io.FileNotFoundException
import kotlin.math.min
import kotlinx.coroutines.flow.first
import org.koin.java.KoinJavaComponent

data class OpenedRoute(
    val route: Route,
    val elevationService: ElevationService,

    /**
     * Minimum distance between waypoints, passed to [TurnTypeFixer].
     */
    val minDistanceBetweenWp: Double = 1.2
) {

    sealed class Transformation {
        abstract fun transform(r: Route): Route

        /**
         * Returns the same instance when the value already matches.
         */
        class OverrideSafeAltitude(private val safeAltitude: Double) : Transformation() {
            override fun transform(r: Route) =
                if (safeAltitude == r.safeAltitude) r
                else r.copy(safeAltitude = safeAltitude)
        }

        /**
         * Returns the same instance when the action already matches.
         */
        class OverrideRcLostAction(private val newRcLostAction: FailsafeAction) : Transformation() {
            override fun transform(r: Route) =
                if (newRcLostAction == r.failsafe.rcLossAction) r
                else r.copy(failsafe = r.failsafe.copy(rcLossAction = newRcLostAction))
        }

        class CornerRadiusCorrection : Transformation() {
            override fun transform(r: Route): Route {
                val actions = r.missionActions.toMutableList()

                val moveIndices = actions.indices.filter { actions[it] is MissionAction.Move }

                var wasChanged = false
                // The first and last moves are skipped because each corner needs neighbours on
                // both sides; with fewer than three moves nothing changes.
                for (pairIndex in 1 until moveIndices.size - 1) {
                    val actionIndex = moveIndices[pairIndex]
                    val action = actions[actionIndex] as MissionAction.Move
                    var cornerRadius = action.cornerRadius ?: continue

                    val prevAction = actions[moveIndices[pairIndex - 1]] as MissionAction.Move
                    val nextAction = actions[moveIndices[pairIndex + 1]] as MissionAction.Move

                    // The corner radius is capped at a third of the shorter adjacent leg. Example:
                    // legs of 30 m and 9 m give a cap of 3 m, so a 5 m radius becomes 3 m.
                    val distanceMin = min(
                        prevAction.location.getDistance(action.location),
                        action.location.getDistance(nextAction.location)
                    ) / 3.0
                    if (cornerRadius > distanceMin) {
                        cornerRadius = distanceMin
                    }
                    // When a third of the shorter leg is under 0.2 m (a leg under 0.6 m), the
                    // corner becomes a stop-and-turn.
                    val turnType =
                        if (distanceMin < MinCornerRadius) TurnType.StopAndTurn
                        else action.turnType
                    if (cornerRadius != action.cornerRadius || turnType != action.turnType) {
                        val newAction = action.copy(
                            cornerRadius = cornerRadius,
                            turnType = turnType
                        )
                        actions[actionIndex] = newAction
                        wasChanged = true
                    }
                }
                // The same instance is returned when no corner was changed.
                if (!wasChanged) {
                    return r
                }
                return r.copy().also {
                    it.setAllMissionActions(actions)
                }
            }

            companion object {
                private const val MinCornerRadius = .2
            }
        }
    }

    /**
     * Declares WHERE and HOW to stop during movement
     * from the previous to the next waypoint.
     *
     * [resolve] calculates the point at the given ratio of the leg.
     */
    private sealed class BreakpointStrategy {

        /**
         * ratio runs from 0 at prev to 1 at next.
         */
        abstract fun resolve(
            prev: MissionAction.Move,
            next: MissionAction.Move,
            ratio: Float
        ): Location

        class Fc : BreakpointStrategy() {
            override fun resolve(
                prev: MissionAction.Move,
                next: MissionAction.Move,
                ratio: Float
            ) =
                linearInterpolation(prev.location, next.location, Location::lat, Location::lon, { alt.meters }, ratio
                ) { lat, lon, alt -> Location.fromRadians(lat, lon, Altitude(alt, ReferenceSystem.WGS84)) }
        }

        /**
         * Breakpoint for legs that follow terrain.
         *
         * The breakpoint keeps the altitude of the higher waypoint of the leg;
         * [ttfPointAgl] holds the height of that waypoint above ground.
         */
        class Skyhub : BreakpointStrategy() {
            var ttfPointAgl: Double = 0.0
                private set

            override fun resolve(
                prev: MissionAction.Move,
                next: MissionAction.Move,
                ratio: Float
            ): Location {
                // The altitude of the higher waypoint is used; when both are equal, next is
                // chosen. ttfPointAgl is set here as a side effect, so it is only valid after
                // resolve has run.
                val ttfPointAltitude: Altitude = if (prev.location.alt.meters > next.location.alt.meters) {
                    ttfPointAgl = prev.location.alt.meters - prev.groundElevation
                    prev.location.alt
                } else {
                    ttfPointAgl = next.location.alt.meters - next.groundElevation
                    next.location.alt
                }

                // Only lat/lon are interpolated; the interpolated altitude is discarded.
                return linearInterpolation(prev.location, next.location, Location::lat, Location::lon, { alt.meters }, ratio)
                { lat, lon, _ -> Location.fromRadians(lat, lon, Altitude(ttfPointAltitude.meters, ReferenceSystem.WGS84))
                }
            }
        }
    }

    private val missionStorage: RouteMappingService by KoinJavaComponent.inject(RouteMappingService::class.java)
    private val fullRouteResolver: FullRouteResolver by KoinJavaComponent.inject(FullRouteResolver::class.java)

    /**
     * Three waypoints form a hop when the first and the third coincide
     * and the second is straight below the first.
     */
    private fun MissionAction.Move.isHop(wp2: MissionAction.Move, wp3: MissionAction.Move): Boolean {
        // Endpoints within 1 cm count as the same point.
        val fromMatches = location.getDistance(wp3.location) < 0.01
        val horiz = location.getHorizontalDistance(wp2.location) < 0.01
        // The middle waypoint must be more than 1 cm lower than the first.
        val altChanged = wp2.location.alt.meters < location.alt.meters - 0.01
        return fromMatches && horiz && altChanged
    }

    private sealed class HopSegment {
        data class GoingDown(val hopStartIndex: Int) : HopSegment()
        data object GoingUp : HopSegment()
    }

    /**
     * Detects the hop in which [startWpIndex] is located.
     *
     * [HopSegment.GoingDown] if the waypoints at [startWpIndex] -1, 0, +1 form a hop,
     * [HopSegment.GoingUp] if the waypoints at [startWpIndex] -2, -1, 0 form a hop.
     */
    private fun List<MissionAction.Move>.detectHopSegment(startWpIndex: Int): HopSegment? {
        val prevStart = startWpIndex - 1
        if (prevStart < 0) return null

        val nextIndex = startWpIndex + 1
        // GoingDown: the selected waypoint is the bottom of a hop.
        if (nextIndex < size && this[prevStart].isHop(this[startWpIndex], this[nextIndex])) {
            return HopSegment.GoingDown(prevStart)
        }

        val distLast = prevStart - 1
        // GoingUp: the selected waypoint is where a hop climbs back.
        if (distLast >= 0 && this[distLast].isHop(this[prevStart], this[startWpIndex])) {
            return HopSegment.GoingUp
        }
        return null
    }

    /** Waypoint numbers that can be passed to [startFromWaypoint] */
    val selectableWaypointNumbers: IntRange
        get() {
            val firstWp = 1
            val lastMoveWp = this.route.missionActions.filterIsInstance<MissionAction.Move>().size
            // The last waypoint is excluded. Example: 5 moves give 1..4; 0 or 1 moves give an
            // empty range.
            return firstWp until lastMoveWp
        }

    fun startFromWaypoint(waypointNumber: Int): StartFrom? {
        with(selectableWaypointNumbers) {
            // Waypoint numbers are 1-based and indices are 0-based.
            if (waypointNumber in this) return startFromWaypointIndex(waypointNumber - 1)
        }

        return null
    }

    fun altitudeAboveGround(waypointNumber: Int): Double? {
        // Null for numbers outside 1..move count.
        val action = this.route.missionActions.filterIsInstance<MissionAction.Move>().getOrNull(waypointNumber - 1)
            ?: return null

        return action.location.alt.meters - action.groundElevation
    }

    fun startFromWaypointIndex(waypointIndex: Int): StartFrom {
        // Index 0 starts from the beginning without looking up path progress.
        return if (waypointIndex == 0) StartFrom.beginning()
        else {
            val progress = route.buildPath().getProgressAtWaypoint(waypointIndex)

            StartFrom.progress(progress)
        }
    }

    /**
     * Uploads the route to the aircraft's flight controller. The specified [startFrom] option decides
     * where to start from.
     */
    @Throws(FileNotFoundException::class)
    suspend fun upload(
        startFrom: StartFrom,
        altitudeOriginCorrection: Double = 0.0,
        vararg transformations: Transformation
    ) {
        // proceed to preparing the route for upload
        val transformation = startFrom.transform(this@OpenedRoute)

        val prevRoute = transformation.route

        // Transformations apply in the given order, each receiving the previous result.
        var route = transformations.fold(prevRoute, { acc, tx -> tx.transform(acc) })
        // The correction is written to the route only when it is nonzero.
        if (altitudeOriginCorrection != 0.0) {
            route = route.copy(takeoffPointAltitudeCorrection = altitudeOriginCorrection)
        }

        // Aircraft and GPS checks throw before anything is sent.
        val aircraft = ensureAircraft()
        checkGpsLevel(aircraft)

        // upload the route itself
        val elevationService = elevationService
        val uploadResult = aircraft.fc.upload(
            route,
            FlightController.Terrain { elevationService.getGroundElevation(it.latitude, it.longitude) },
            altitudeOriginCorrection
        )

        if (uploadResult is FlightController.UploadResult.Error) {
            // Only the first validation error's message is reported.
            error(uploadResult.validationErrorTypes.first().message)
        }

        uploadResult as FlightController.UploadResult.Success

        // store index map to be able to start from any point matching progress location
        missionStorage.putMissionRoute(
            uploadResult.result.routeId,
            RouteMappingService.RouteMap(
                route.guid, transformation.indexMap, transformation.progressMap
            )
        )
        // Invalidated after the new mapping is stored, so later resolution sees it.
        fullRouteResolver.invalidate()
    }

    /**
     * Builds a route starting at [progress] of the original route.
     * A breakpoint is inserted inside the current leg:
     *   * Speed: inherited from the start of the leg
     *   * Actions within the leg are retained after the breakpoint
     *   * TurnType: set to `Stop-turn` for the breakpoint
     *
     * [BreakpointStrategy] is selected by terrain following of the leg:
     *   * [BreakpointStrategy.Skyhub] when either end of the leg follows terrain
     *   * [BreakpointStrategy.Fc] otherwise, interpolating lat/lon/alt
     */
    fun subRoute(progress: Progress): Route {
        val waypoints = route.missionActions.filterIsInstance<MissionAction.Move>()

        // Zero progress returns an unchanged copy of the route.
        if (progress.value == 0f) return route.copy()

        // find the first waypoint whose progress is equal to or greater than the requested progress
        val path = route.buildPath()
        val indexToProgress = waypoints.indices.map { path.getProgressAtWaypoint(it) }
        val selectedWpIndex =
            indexToProgress.indexOfFirst { it >= progress.value }

        val hopSegment = waypoints.detectHopSegment(selectedWpIndex)
        val isHop = hopSegment != null

        // When going down a hop, the leg goal moves back to the hop's first waypoint, so a restart
        // never lands inside the hop.
        val startHopAltitudeIndex = when (hopSegment) {
            is HopSegment.GoingDown -> hopSegment.hopStartIndex
            else -> selectedWpIndex
        }

        // index of the waypoint that starts the leg
        val startWpIndex = startHopAltitudeIndex - 1

        // We need to compare progress values
        val prevValue = (if (startWpIndex >= 0) indexToProgress[startWpIndex].value else 0f)
        // Example: prevValue 0.2, goalValue 0.6, progress 0.3 gives a ratio of 0.25 along the leg.
        val goalValue = indexToProgress[startHopAltitudeIndex].value

        // from indexes above detect the actual waypoints between which we should break the route
        val startWp = if (startWpIndex >= 0) waypoints[startWpIndex] else null
        val goalWp = waypoints[startHopAltitudeIndex]

        // select correct breakpoint mechanism
        val skyhub = startWp?.followTerrain ?: false || goalWp.followTerrain
        // A new strategy is built per call because Skyhub keeps ttfPointAgl as state.
        val breakpointStrategy =
            if (skyhub) BreakpointStrategy.Skyhub()
            else BreakpointStrategy.Fc()

        // check if we need to extract the breakpoint location from start/goal points
        val shouldExtractPoint =
            !isHop && progress.value > prevValue && progress.value < goalValue
        // extract the breakpoint location using strategy
        val breakpointLocation: Location? =
            if (shouldExtractPoint) {
                // Runs only when progress lies strictly inside the leg and outside a hop, so
                // startWp exists and the ratio's denominator is positive.
                breakpointStrategy.resolve(
                    prev = startWp!!,
                    next = goalWp,
                    (progress.value - prevValue) / (goalValue - prevValue)
                ).let { inter ->
                    when {
                        // A breakpoint within 1 m of the goal is dropped, and the route restarts
                        // at the goal waypoint instead.
                        inter.getDistance(goalWp.location) < MinDistanceToNextWp -> null
                        else -> inter
                    }
                }
            } else null

        var postProcessedRoute = route.copy()

        // actions seen before the goal waypoint that still apply to the rest of the route
        val postProcessedMissionActions = mutableListOf<MissionAction>()
        // Actions before the selected waypoint are discarded except those tracked in
        // postProcessedMissionActions.
        val nextSpeeds = mutableListOf<MissionAction>().apply {
            // speed of the last visited move action, except the first one
            var currentSpeed: Speed? = null

            // number of move actions passed so far
            var moveIndex = 0

            for ((index, action) in route.missionActions.withIndex()) {
                when (action) {
                    is MissionAction.Move -> {
                        if (moveIndex != 0) {
                            currentSpeed = action.speed
                        }

                        if (moveIndex == startHopAltitudeIndex) {
                            // there is a difference approach on how to split depending on breakpoint location
                            if (shouldExtractPoint && breakpointLocation != null) {
                                // Fails when the selected waypoint is the first move, because the
                                // first move's speed is never recorded.
                                check(currentSpeed != null) { "Previous speed is required for interpolated point." }

                                // A breakpoint without a known ground elevation cannot be placed,
                                // so the build fails.
                                val groundElevation = elevationService.getGroundElevation(
                                    breakpointLocation.lat, breakpointLocation.lon
                                ) ?: error("Ground elevation should be provided for point in route.")

                                // For Skyhub the altitude from resolve is replaced: ground at the
                                // breakpoint plus the AGL of the leg's higher waypoint, so the
                                // height above ground stays the same. Example: higher waypoint at
                                // 120 m over 70 m ground gives 50 m AGL; over 80 m ground the
                                // breakpoint sits at 130 m.
                                val location = when (breakpointStrategy) {
                                    is BreakpointStrategy.Skyhub ->
                                        Location.fromRadians(
                                            breakpointLocation.lat,
                                            breakpointLocation.lon,
                                            Altitude(
                                                groundElevation + breakpointStrategy.ttfPointAgl,
                                                ReferenceSystem.WGS84
                                            )
                                        )
                                    is BreakpointStrategy.Fc -> breakpointLocation
                                }

                                // The breakpoint is a full stop with no corner radius.
                                val cornerRadius: Double? = null
                                val turnType = TurnType.StopAndTurn
                                val followTerrain = breakpointStrategy is BreakpointStrategy.Skyhub

                                val interpolatedMove = MissionAction.Move(
                                    location = location,
                                    groundElevation = groundElevation,
                                    turnType = turnType,
                                    cornerRadius = cornerRadius,
                                    followTerrain = followTerrain,
                                    speed = startWp!!.speed
                                )

                                // Resulting order: breakpoint, actions still in effect, actions
                                // inside the leg, then the goal waypoint.
                                add(interpolatedMove)
                                // append the actions that are still in effect
                                addAll(postProcessedMissionActions)

                                // actions between the leg's start and goal waypoints are retained
                                val startDetection = route.missionActions.indexOf(startWp) + 1
                                val endDetection = route.missionActions.indexOf(goalWp)
                                // Actions already re-added as still in effect are subtracted so
                                // they are not added twice.
                                var postDerivativeActions = route.missionActions.subList(startDetection, endDetection) -
                                    postProcessedMissionActions.toSet()

                                // Waits inside a terrain-following leg are not carried over.
                                if (startWp.followTerrain) {
                                    postDerivativeActions = postDerivativeActions.filterNot { it is MissionAction.Wait }
                                }
                                addAll(postDerivativeActions)
                                add(action)
                            } else {
                                // Without a breakpoint, the route restarts at the selected
                                // waypoint itself as a stop-and-turn.
                                val movePreviousWp = action.copy(
                                    turnType = TurnType.StopAndTurn
                                )
                                add(movePreviousWp)
                                // append the actions that are still in effect
                                addAll(postProcessedMissionActions)
                            }

                            // add remaining actions to new list
                            if (index + 1 < route.missionActions.size) {
                                // Everything after the selected waypoint is copied unchanged, and
                                // the scan stops.
                                addAll(route.missionActions.subList(index + 1, route.missionActions.size))
                            }
                            break
                        }
                        moveIndex++
                    }
                    is MissionAction.PayloadControl,
                    is MissionAction.Poi.SetPoi,
                    MissionAction.LidarControl.StartRecord -> postProcessedMissionActions.add(action)
                    // A recording start stays in effect until a stop record removes it.
                    MissionAction.LidarControl.StopRecord ->
                        postProcessedMissionActions.removeIf { it is MissionAction.LidarControl.StartRecord }
                    // A POI stays in effect until ResetPoi or SetHeading clears it.
                    MissionAction.Poi.ResetPoi,
                    is MissionAction.SetHeading ->
                        postProcessedMissionActions.removeIf { it is MissionAction.Poi.SetPoi }
                    is MissionAction.LidarCalibration -> {
                        if (action.isStartRouteCalibration) {
                            postProcessedMissionActions.add(action)
                        }
                        // An end-of-route calibration clears every tracked calibration.
                        if (action.isEndRouteCalibration) {
                            postProcessedMissionActions.removeIf { it is MissionAction.LidarCalibration }
                        }
                    }
                    is MissionAction.CameraTriggerByTime,
                    is MissionAction.CameraTriggerByDistance,
                    is MissionAction.CameraTrigger,
                    is MissionAction.Land,
                    MissionAction.Takeoff,
                    MissionAction.Drop,
                    is MissionAction.Wait -> Unit
                }
            }
        }

        val missionActions = removeStartCalibrationIfItNotFit(nextSpeeds)

        // turn types are fixed for routes that are not TTF
        if (!postProcessedRoute.isTTF) {
            TurnTypeFixer.withSpecifiedMinDistance(minDistanceBetweenWp).apply(missionActions)
        }

        postProcessedRoute.setAllMissionActions(missionActions)

        // Corner radii are rechecked last, after the breakpoint changed the neighbours of the
        // waypoints.
        return Transformation.CornerRadiusCorrection().transform(postProcessedRoute)
    }

    private fun removeStartCalibrationIfItNotFit(postProcessedRoute: MutableList<MissionAction>): MutableList<MissionAction> {
        val routeMoveActions = postProcessedRoute.filterIsInstance<MissionAction.Move>()
        // At least one Move is expected.
        val firstMove = routeMoveActions.first()
        val secondMove = routeMoveActions.getOrNull(1)
        val calibrationDistance = postProcessedRoute.filterIsInstance<MissionAction.LidarCalibration>().firstOrNull { it.isStartRouteCalibration }?.distance

        // The start-of-route calibration is dropped when the first leg is no longer than its
        // distance. Example: a 20 m calibration with a 15 m first leg is removed.
        if (calibrationDistance != null && secondMove != null && firstMove.location.getDistance(secondMove.location) <= calibrationDistance) {
            // Only the first start-of-route calibration is removed.
            postProcessedRoute.removeAt(postProcessedRoute.indexOfFirst { it is MissionAction.LidarCalibration && it.isStartRouteCalibration }) }
        return postProcessedRoute
    }

    /**
     * The first emitted value is used; null means no aircraft is connected.
     */
    private suspend fun ensureAircraft(): Aircraft =
        Application.rcLink.listenAircraft().first()
            ?: error(Phrase.AircraftIsNotConnected.toString())

    @Throws
    private suspend fun checkGpsLevel(aircraft: Aircraft) {
        val fixType = aircraft.fc.gpsFixField.listen().first()
            ?: error(Phrase.UnknownGpsLevel.localized)

        // Only 3D fixes and better (differential, RTK fixed and RTK float) pass; anything else
        // throws with the weak-signal phrase.
        check(
            fixType == GpsFixType.Type3D || fixType == GpsFixType.Diff || fixType == GpsFixType.RtkFixed ||
                    fixType == GpsFixType.RtkFloat
        ) { Phrase.WeakGpsSignal.localized }
    }

    companion object {
        private const val MinDistanceToNextWp = 1.0 // one meter
    }
}
