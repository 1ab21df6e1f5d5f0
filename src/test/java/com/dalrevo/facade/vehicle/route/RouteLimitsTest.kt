/*
 * Checks three route validators and the position-based completion tracker against routes built
 * from points north of one take-off spot, plus two progress values along a path. Each test builds
 * its routes through point(), which turns metres north and metres above take-off into a WGS84
 * location, and through mission(), which wraps those points in a minimal AircraftMission. The
 * validators return null for a route within the limit and an error otherwise. The phrases those
 * errors are built from get their texts once, before any test runs.
 */
package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.route.tracking.AcceptanceRadius
import com.dalrevo.facade.vehicle.route.tracking.MissionCompletionTrackerByDroneLocation
import com.dalrevo.facade.vehicle.route.tracking.Waypoint
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.skyhub.SkyhubMissionBuilder
import java.io.OutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * The distance and height limits a route is checked against before upload, and the completion of a
 * route by the aircraft's position.
 */
class RouteLimitsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun localize() {
            // The templates put their numbers in a fixed order, and the tests' message checks rely
            // on it: distance before limit, then limit, distance and buffer. A failure of init is
            // swallowed, so the remaining phrases still get their text.
            listOf(
                Phrase.RouteDistanceLimitExceeded to "distance %d over %d",
                Phrase.RouteDistanceLimitWithBufferExceeded to "limit %d, distance %d, buffer %d",
                Phrase.RouteHeightLimitExceeded to "height %d over %d",
            ).forEach { (phrase, text) -> runCatching { phrase.init { text } } }
        }
    }

    /**
     * Take-off is 100 m above the WGS84 ellipsoid, so heights passed to point() are added to that
     * 100 m.
     */
    private val takeoff = Location.fromDegrees(56.95, 24.10, Altitude(100.0, ReferenceSystem.WGS84))

    /** A point [north] metres north of take-off, [height] metres above it. */
    private fun point(north: Double, height: Double = 0.0) = Location.fromRadians(
        takeoff.lat + north / Location.EARTH_RADIUS, takeoff.lon,
        Altitude(takeoff.alt.meters + height, ReferenceSystem.WGS84)
    )

    /**
     * The mission has only a path; its deserializer throws, but only when it is read, because it
     * is a getter, and writeTo writes nothing.
     */
    private fun mission(vararg points: Location) = object : AircraftMission {
        override val format = AircraftMission.Format.DjiWaypointMissionV2Json
        override val id = 1
        override val name = "route"
        override val path = Path(points.toList())
        override val transformations = emptySet<Transformation>()
        override val deserializer get() = error("not stored")
        override fun writeTo(lazyOutput: (AircraftMission.Format) -> OutputStream) = Unit
    }

    @Test
    fun distanceLimitRefusesTheFarthestWaypointOnly() {
        // Both test routes stay within the 500 m limit except their farthest point, which sits at
        // 490 m in one and at 510 m in the other.
        val validator = Validator.createRouteDistance(500, takeoff)
        assertNull(validator.validate(mission(point(100.0), point(490.0)), emptySet()))
        val error = validator.validate(mission(point(100.0), point(510.0)), emptySet())
        assertTrue(error is ValidationErrorType.MaxDistanceLimitExceeded)
        // The pattern accepts any three-digit distance starting with 5, for example 510 for the
        // point 510 m north.
        assertTrue(error!!.message, error.message.matches(Regex("distance 5\\d\\d over 500")))
    }

    @Test
    fun skyhubRoutesKeepTheBufferInsideTheLimit() {
        // The mission holds a single move to a point 470 m north, built the way a skyhub mission
        // is.
        val skyhubMission = SkyhubMissionBuilder()
            .failsafe(Failsafe(FailsafeAction.ReturnHome, FailsafeAction.ReturnHome, FailsafeAction.ReturnHome))
            .move().to(point(470.0)).speed(Speed(5.0, 0.0)).build()
            .build<AircraftMission>()
        val buffer = setOf(Capability.DistanceLimitBuffer(50, Capability.Source.Skyhub))
        val validator = Validator.createRouteDistance(500, takeoff)

        // 470 m on its own is within 500 m; with the 50 m buffer it fails. The message reports
        // limit 500, a distance in the 400s and buffer 50.
        assertNull(validator.validate(skyhubMission, emptySet()))
        assertTrue(validator.validate(skyhubMission, buffer)!!.message.matches(Regex("limit 500, distance 4\\d\\d, buffer 50")))
    }

    @Test
    fun heightLimitCountsFromTakeoff() {
        val validator = Validator.createRouteHeight(120, takeoff)
        // Heights count from take-off: 119 m passes a 120 m limit, and a point 150 m up is
        // reported as "height 150 over 120".
        assertNull(validator.validate(mission(point(10.0, 119.0)), emptySet()))
        assertEquals("height 150 over 120", validator.validate(mission(point(10.0, 150.0)), emptySet())!!.message)
    }

    @Test
    fun routeCompletesWhenTheAircraftReachesTheLastWaypointOnItsWay() {
        val last = Waypoint(point(300.0), index = 3)
        // The aircraft sits 0.5 m short of the last waypoint, at index 3, while the mission still
        // runs command 2.
        val position = MutableStateFlow<Location?>(point(299.5))
        val state = MutableStateFlow<MissionExecutionState?>(
            MissionExecutionState.Executing.WaypointMission(mission(last.location), 1, currentCommandIndex = 2)
        )
        val tracker = MissionCompletionTrackerByDroneLocation(
            position, state, last, AcceptanceRadius.resolve(10.0, 5)
        )
        // The sleep gives the tracker time to see the values of both flows before the check.
        Thread.sleep(200)
        assertFalse("near, but still flying to an earlier waypoint", tracker.isMissionCompleted)

        state.value = MissionExecutionState.Executing.WaypointMission(mission(last.location), 1, currentCommandIndex = 3)
        Thread.sleep(200)
        // With the same position, moving to command 3 turns the route complete.
        assertTrue("0.5 m from the last waypoint, inside the 1.5 m radius", tracker.isMissionCompleted)
        tracker.close()
    }

    @Test
    fun aPathWithAllWaypointsAtOneSpotHasZeroProgressAtEachWaypoint() {
        // Two points at one spot give a path of zero length, and progress at the second waypoint
        // must be exactly 0.
        assertEquals(0f, Path(listOf(point(0.0), point(0.0))).getProgressAtWaypoint(1).value, 0f)
    }

    @Test
    fun progressOnAClimbingLegFollowsTheHorizontalPosition() {
        // 1 m above the midpoint of a leg that climbs 10 m over 100 m.
        val progress = Path(listOf(point(0.0), point(100.0, 10.0))).getProgressAtLocation(point(50.0, 6.0), 1)
        // The point is halfway along horizontally, with its height off the leg's line, and its
        // progress is 0.5 within 0.01.
        assertEquals(0.5f, progress!!.value, 0.01f)
    }
}
