/*
 * Checks how a station's processed route, with its route definition, becomes the app's route
 * through the suspending toFacadeObject extensions. A helper builds processed routes from lists of
 * actions per segment. A fixture route of the M300 platform, with its mission, supplies the
 * definition. The tests follow actions into mission actions with their speeds and altitude frames,
 * read the altitudes and flight estimates, refuse routes that cannot be flown, and resolve a
 * camera payload through a lookup passed in as a lambda.
 */
package com.dalrevo.companion.adapters

import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.Speed
import com.dalrevo.ucs.proto.DomainProto
import com.dalrevo.ucs.proto.DomainProto.PayloadParameter
import com.dalrevo.ucs.proto.DomainProto.PayloadParameterType
import com.dalrevo.ucs.proto.DomainProto.PayloadPlatform
import com.dalrevo.ucs.proto.DomainProto.PayloadProfile
import com.dalrevo.ucs.proto.DomainProto.ProcessedRoute
import com.dalrevo.ucs.proto.DomainProto.ProcessedSegment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import ucs.stub.hci.StationFixtures
import ucs.vsm.sdk.model.VehiclePlatform

/**
 * A processed route from the station turned into the library's route.
 */
class HciToFacadeModelAdaptersTest {

    /**
     * Each inner list becomes one segment; segment i gets an estimated distance of 100 + i and a
     * time of 20, so two segments add up to 201 and 40, the values checked in the first test.
     */
    private fun processed(segments: List<List<DomainProto.Action>>) = ProcessedRoute.newBuilder().apply {
        segments.forEachIndexed { i, actions ->
            addSegments(ProcessedSegment.newBuilder().addAllOptimizedActions(actions).setEstimatedDistance(100.0 + i).setEstimatedTime(20.0))
        }
    }.build()

    private val m300Route = StationFixtures.route(StationFixtures.M300_ROUTE_ID, "Quarry M300", "DjiMatrice300RTK")
        .toBuilder().setMission(StationFixtures.mission).build()

    @Test
    fun `actions map to mission actions, each move with the speed in force and its altitude frame`() {
        val route = runBlocking { processed(StationFixtures.m300Segments).toFacadeObject(m300Route) }

        // Only moves carry a speed and a terrain flag; filtering out the other actions lines the
        // speed list up with the three moves.
        val moves = route.missionActions.filterIsInstance<MissionAction.Move>()
        assertEquals(
            listOf(MissionAction.Takeoff::class, MissionAction.Move::class, MissionAction.CameraTriggerByDistance::class,
                MissionAction.Move::class, MissionAction.Move::class, MissionAction.Land::class),
            route.missionActions.map { it::class }
        )
        // A move before any speed change flies at the first one's speed.
        assertEquals(listOf(Speed(5.0, 2.0), Speed(5.0, 2.0), Speed(8.0, 3.0)), moves.map { it.speed })
        // Only the second move follows the terrain, so the flag is set per action, not per route.
        assertEquals(listOf(false, true, false), moves.map { it.followTerrain })
        // The third move sits on the third fixture waypoint, whose second element is compared with
        // its longitude to within 1e-9.
        assertEquals(StationFixtures.waypoints[2].second, moves[2].location.lonDegrees, 1e-9)
        assertEquals(StationFixtures.GROUND_ELEVATION, moves[0].groundElevation, 0.0)
        // The camera trigger keeps its place after takeoff and the first move, at index 2.
        assertEquals(MissionAction.CameraTriggerByDistance(20f, 1f, 5), route.missionActions[2])

        assertEquals(VehiclePlatform.DjiMatrice300RTK, route.vehiclePlatform)
        // GPS loss always waits, whatever the station says.
        assertEquals(listOf(FailsafeAction.ReturnHome, FailsafeAction.Wait, FailsafeAction.Land),
            route.failsafe.run { listOf(rcLossAction, gpsLossAction, lowBatteryAction) })
        assertEquals(listOf(10.0, 50.0, 2.0, 201.0, 40.0),
            listOf(route.takeoffAltitude, route.safeAltitude, route.takeoffPointAltitudeCorrection,
                route.estimatedFlightDistance, route.estimatedFlightTime))
        // The !! fails the test if the mission of the definition is not carried into the route.
        assertEquals(StationFixtures.MISSION_ID, route.mission!!.id)
        // Both routes of the mission are of platforms the app knows.
        assertEquals(2, StationFixtures.mission.toBuilder()
            .addRoutes(m300Route).addRoutes(StationFixtures.route(12, "Mavic", "DjiMavic3Enterprise"))
            .build().toFacadeObject().routeCount)
    }

    @Test
    fun `takeoff and safe altitudes come from the route attributes even when another action comes first`() {
        val route = runBlocking {
            // The speed action comes before the route attributes in this one segment, so the
            // altitudes cannot be read from the first action alone.
            processed(listOf(listOf(StationFixtures.speed(5.0, 2.0), StationFixtures.routeAttributes, StationFixtures.waypoint(56.95, 24.10))))
                .toFacadeObject(m300Route)
        }

        assertEquals(listOf(10.0, 50.0), listOf(route.takeoffAltitude, route.safeAltitude))
    }

    @Test
    fun `a route without actions, of an unknown platform or with an unsupported failsafe is refused`() {
        assertThrows(IllegalStateException::class.java) {
            // A single segment with no actions leaves nothing to fly, and the conversion must
            // throw IllegalStateException.
            runBlocking { processed(listOf(emptyList())).toFacadeObject(m300Route) }
        }
        // Only the platform code changes, to one with no matching vehicle platform.
        val unknown = m300Route.toBuilder().setVehicleProfile(
            DomainProto.VehicleProfile.newBuilder().setPlatform(DomainProto.Platform.newBuilder().setCode("Glider"))
        ).build()
        assertThrows(UnsupportedOperationException::class.java) {
            runBlocking { processed(StationFixtures.m300Segments).toFacadeObject(unknown) }
        }
        // The failsafe conversion is also checked on its own, with the station's FA_NA value.
        assertThrows(UnsupportedOperationException::class.java) { DomainProto.FailsafeAction.FA_NA.toFacadeObject() }
    }

    @Test
    fun `the payload named by the camera parameter is resolved and an unknown one becomes a custom payload`() {
        // The vehicle profile holds only the payload's id; the name, platform and sensor
        // parameters come from the full profile that the lookup returns.
        val bound = PayloadProfile.newBuilder().setId(7).build()
        val full = PayloadProfile.newBuilder().setId(7).setName("Survey camera")
            .setPayloadPlatform(PayloadPlatform.newBuilder().setCode("survey-cam").setWpmlEnumValue(65534))
            .addAllParameters(
                listOf(
                    PayloadParameterType.PPT_TRUE_FOCAL_LENGTH to 0.0088, PayloadParameterType.PPT_SENSOR_WIDTH to 0.0132,
                    PayloadParameterType.PPT_SENSOR_HEIGHT to 0.0088, PayloadParameterType.PPT_SENSOR_HORIZONTAL_PIXELS to 5472.4,
                    PayloadParameterType.PPT_SENSOR_VERTICAL_PIXELS to 3648.0, PayloadParameterType.PPT_MIN_TRIGGERING_INTERVAL to 2.0,
                ).map { (type, value) -> PayloadParameter.newBuilder().setType(type).setValue(value).build() }
            ).build()
        // The segment's camera parameter holds the id as the text "7", which ties the segment to
        // the bound payload profile.
        val route = m300Route.toBuilder()
            .setVehicleProfile(m300Route.vehicleProfile.toBuilder()
                .addPayloadProfiles(DomainProto.VehicleProfilePayloadProfile.newBuilder().setPayloadProfile(bound)))
            .addSegments(DomainProto.SegmentDefinition.newBuilder()
                .addParameterValues(DomainProto.ParameterValue.newBuilder().setName("camera").setValue("7")))
            .build()
        // Records each id the lookup is asked for, so the test can check that the profile is
        // fetched exactly once.
        val asked = mutableListOf<Int>()

        val payload = runBlocking {
            processed(StationFixtures.m300Segments).toFacadeObject(route) { id -> asked += id; full }
        }.payload!!

        assertEquals(listOf(7), asked)
        assertEquals("survey-cam", payload.code)
        assertEquals(0, payload.wpmlSubEnumValue)
        val custom = payload.custom!!
        // The station gives the focal length as 0.0088 and the payload must hold 8.8, a factor of
        // 1000.
        assertEquals(8.8, custom.focalLength, 1e-9)
        // 5472.4 horizontal pixels must come back as the whole number 5472.
        assertEquals(5472, custom.imageWidth)
        assertEquals(2.0, custom.minShootInterval, 0.0)
    }
}
