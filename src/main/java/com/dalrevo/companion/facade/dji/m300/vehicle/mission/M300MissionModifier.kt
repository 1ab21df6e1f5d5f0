/*
 * Prepares an M300 mission for execution and returns a new M300Mission built through
 * M300Mission.create. A calibration transformation is always added. It lowers each waypoint index
 * by the number of earlier waypoints that use max flight speed. When the aircraft is standing by
 * and the takeoff point is at least 2 m horizontally from the first waypoint and higher than it,
 * that waypoint is replaced by a raised safe point plus a stopping copy. The actions map then
 * shifts up by one, and a second transformation subtracts one from indices.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.companion.facade.dji.m300.vehicle.adapter.WaypointV2MissionExtensions.insertWaypoint
import com.dalrevo.companion.facade.dji.m300.vehicle.adapter.WaypointV2MissionExtensions.toBuilder
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.route.Transformation
import dji.common.mission.waypointv2.WaypointV2
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.mission.waypointv2.WaypointV2MissionTypes
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object M300MissionModifier {
    /**
     * Minimum vertical gap in meters kept between the safe point and the first waypoint.
     */
    private const val MINIMAL_DISTANCE_BETWEEN_WPS = 1.0

    /**
     *  Compare horizontal distance with safe point, starting waypoint
     */
    private const val MINIMAL_HORIZONTAL_DISTANCE_CLOSEST_WP = 2.0

    private val log: Logger = LoggerFactory.getLogger(M300MissionModifier::class.java)

    /**
     * When a safe point is considered, the waypoint list must be non-empty, because first() throws
     * on an empty list. Both returns pass the same fields, so only djiMission, actionsMap and
     * transformations can differ from the input.
     */
    fun modify(
        mission: M300Mission,
        takeoffPoint: Location?,
        autopilotState: AutopilotState
    ): M300Mission {
        var actionsMap = mission.actionsMap
        var djiMission = mission.djiMission

        // Copied so that additions never touch the input mission's set.
        val transformations = mission.transformations.toMutableSet()

        // Adjust the running index after Lidar Calibration.
        val phantomPointMap =
            djiMission.waypointList.withIndex()
                .fold(0 to mutableMapOf<Int, Int>()) { (totalPhPoints, map), (index, wpv2) ->
                    map[index] = totalPhPoints
                    // The entry for this index is stored before the increment, so it counts only
                    // earlier waypoints. Flags [false, true, false, true] give {0:0, 1:0, 2:1,
                    // 3:1}.
                    val increment = if (wpv2.isUsingWaypointMaxFlightSpeed) 1 else 0
                    (totalPhPoints + increment) to map
                }.second

        // Added unconditionally and built from the original waypoint list, before any safe point
        // is inserted.
        transformations.add(LidarCalibrationTransformation(phantomPointMap))

        // If autopilot is not on ground for sure add safe point is impossible.
        if (autopilotState !is AutopilotState.StandingBy) {
            // The mission keeps its original waypoints and actions map, with only the calibration
            // transformation added.
            return M300Mission.create(
                id = mission.id,
                name = mission.name,
                djiMission = djiMission,
                actions = mission.actions,
                altitudeOrigin = mission.altitudeOrigin,
                takeoffAltitude = mission.takeoffAltitude,
                actionsMap = actionsMap,
                transformations = transformations
            )
        }

        // A safe point needs a known takeoff point, and needToAddSafePoint decides from horizontal
        // distance and altitude.
        if (
            takeoffPoint != null &&
            needToAddSafePoint(mission, takeoffPoint)
        ) {
            // Add safe point
            val missionBuilder = djiMission.toBuilder()

            // Uses the takeoff altitude, but keeps the safe point at least 1 m above the first
            // waypoint. Takeoff 50.5 m over a 50 m waypoint gives 51 m, and takeoff 60 m gives 60
            // m.
            val safeHeight = djiMission
                .waypointList
                .first()
                .let {
                    val wpv2Location = it.toLocation()

                    if (takeoffPoint.alt.meters - wpv2Location.alt.meters < MINIMAL_DISTANCE_BETWEEN_WPS) {
                        wpv2Location.alt.meters + MINIMAL_DISTANCE_BETWEEN_WPS
                    } else {
                        takeoffPoint.alt.meters
                    }
                }

            val wpv2 = djiMission.waypointList.first()

            // The first waypoint is replaced by the safe point and a copy of itself
            val builderWithoutFirst = missionBuilder.removeWaypoint(wpv2)

            // Same position as the first waypoint but at the safe height, with no point of
            // interest and the go-to-first-point path mode. Heading, turn, speed and damping
            // settings are copied.
            val safeTakeoffPoint = WaypointV2
                .Builder()
                .setCoordinate(wpv2.coordinate)
                .setAltitude(safeHeight)
                .setPointOfInterest(null)
                .setFlightPathMode(WaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE)
                .setHeadingMode(wpv2.headingMode)
                .setHeading(wpv2.heading)
                .setTurnMode(wpv2.turnMode)
                .setUsingWaypointAutoFlightSpeed(wpv2.isUsingWaypointAutoFlightSpeed)
                .setUsingWaypointMaxFlightSpeed(wpv2.isUsingWaypointMaxFlightSpeed)
                .setAutoFlightSpeed(wpv2.autoFlightSpeed)
                .setMaxFlightSpeed(wpv2.maxFlightSpeed)
                .setDampingDistance(wpv2.dampingDistance)
                .build()

            // Recreates the original first waypoint with its altitude and point of interest, but
            // uses the stop-at-point path mode. Only the fields set here are carried over.
            val newClosestWp = WaypointV2
                .Builder()
                .setCoordinate(wpv2.coordinate)
                .setAltitude(wpv2.altitude)
                .setPointOfInterest(wpv2.pointOfInterest)
                .setFlightPathMode(WaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP)
                .setHeadingMode(wpv2.headingMode)
                .setHeading(wpv2.heading)
                .setTurnMode(wpv2.turnMode)
                .setUsingWaypointAutoFlightSpeed(wpv2.isUsingWaypointAutoFlightSpeed)
                .setUsingWaypointMaxFlightSpeed(wpv2.isUsingWaypointMaxFlightSpeed)
                .setAutoFlightSpeed(wpv2.autoFlightSpeed)
                .setMaxFlightSpeed(wpv2.maxFlightSpeed)
                .setDampingDistance(wpv2.dampingDistance)
                .build()

            // Waypoints [w0, w1, ...] become [safe, w0 copy, w1, ...], so every original index
            // grows by one.
            djiMission = builderWithoutFirst.insertWaypoint(0, safeTakeoffPoint)
                .let {
                    it.insertWaypoint(1, newClosestWp)
                }
                .build()

            val originalActionsMap = mission.actionsMap
            // Both inserted points take the action of original index 0, and every other entry
            // moves up one: {0:a, 1:b} becomes {0:a, 1:a, 2:b}. getValue throws if the original
            // map has no key 0.
            actionsMap = linkedMapOf(0 to originalActionsMap.getValue(0)).apply {
                originalActionsMap.forEach { (index, action) -> put(index + 1, action) }
            }

            // Reverses the one-position shift when indices are read back.
            transformations.add(
                WpIndexTransformation()
            )

            log.debug(
                "M300 mission successfully modified. Added safe point (${takeoffPoint.lat}, ${takeoffPoint.lon}, ${takeoffPoint.alt.meters})"
            )
        }

        return M300Mission
            .create(
                id = mission.id,
                name = mission.name,
                djiMission = djiMission,
                actions = mission.actions,
                altitudeOrigin = mission.altitudeOrigin,
                takeoffAltitude = mission.takeoffAltitude,
                actionsMap = actionsMap,
                transformations = transformations
            )
    }

    /**
     * Returns false when the takeoff point is under 2 m horizontally from the first waypoint.
     * Otherwise it returns true only if the takeoff altitude is strictly above the first
     * waypoint's altitude.
     */
    private fun needToAddSafePoint(mission: M300Mission, takeoffLocation: Location): Boolean {
        val firstPoint = mission.djiMission.waypointList.first()
        val takeoffAltitude = takeoffLocation.alt.meters
        val firstPointAltitude = firstPoint.altitude
        val firstPointLocation = firstPoint.toLocation()
        val horizontalDistance = takeoffLocation.getHorizontalDistance(firstPointLocation)

        return if (horizontalDistance < MINIMAL_HORIZONTAL_DISTANCE_CLOSEST_WP) false
        else takeoffAltitude > firstPointAltitude
    }

    private class LidarCalibrationTransformation(
        private val phantomPointMap: Map<Int, Int>
    ) : Transformation.WpIndexTransformation() {
        /**
         * Throws IllegalStateException for a non-Int argument, and the result is an unchecked cast
         * to R.
         */
        override fun <T, R> transform(argument: T): R? {
            check(argument is Int) {
                "Argument should be of type Int"
            }

            return progressTransformation(
                mission = phantomPointMap,
                progress = argument
            ) as R
        }

        private fun progressTransformation(mission: Map<Int, Int>, progress: Int): Int {
            // An index missing from the map, such as one past the original list, is returned
            // unchanged. With the map {2:1}, index 2 becomes 1.
            val multiplier = mission[progress] ?: 0

            return progress - multiplier
        }
    }

    private class WpIndexTransformation : Transformation.WpIndexTransformation() {
        override fun <T, R> transform(argument: T): R? {
            check(argument is Int) {
                "Argument should be of type Int"
            }

            // Index 2 maps to 1, and the safe point's index 0 maps to -1.
            val newArgument = argument - 1

            return newArgument as R
        }
    }

    /**
     * Builds the location from the waypoint's raw altitude, labeled with the WGS84 reference
     * system.
     */
    private fun WaypointV2.toLocation(): Location {
        val lat = coordinate.latitude
        val lon = coordinate.longitude
        val alt = altitude.toDouble()

        return Location.fromDegrees(lat, lon, Altitude(alt, ReferenceSystem.WGS84))
    }
}
