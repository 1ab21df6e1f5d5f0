package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionIdentifier
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.subsystems.WpIndexFunction
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2FlightPathMode
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Before an upload, a mission whose first waypoint lies below the take-off height and away from the
 * take-off point gets a safe point: the aircraft first flies above the first waypoint, then down to it.
 */
class M300MissionModifierTest {

    @Before
    fun setUp() {
        val storage = Files.createTempDirectory("missions").toFile()
        startKoin { modules(module { single { MissionIdentifier(storage) } }) }
    }

    @After
    fun tearDown() = stopKoin()

    /** Two waypoints 50 m and 60 m above the origin, north of the take-off point. */
    private fun mission(): M300Mission = M300MissionBuilder()
        .failsafe(Failsafe(FailsafeAction.ReturnHome, FailsafeAction.ReturnHome, FailsafeAction.ReturnHome))
        .altitudeOrigin(100.0)
        .actionsMap(mapOf(0 to 1, 1 to 2))
        .apply {
            for ((north, altitude) in listOf(0.001 to 150.0, 0.002 to 160.0)) {
                move()
                    .to(Location.fromDegrees(56.95 + north, 24.1, Altitude(altitude, ReferenceSystem.WGS84)))
                    .speed(Speed(5.0, 0.0))
                    .groundElevation(100.0)
                    .turnType().bankTurn().build()
                    .build()
            }
        }
        .build()

    private fun takeoff(north: Double, height: Double) =
        Location.fromDegrees(56.95 + north, 24.1, Altitude(height, ReferenceSystem.WGS84))

    private val onTheGround = AutopilotState.StandingBy(true)

    @Test
    fun aSafePointIsAddedOnlyOnTheGroundBelowTheTakeoffHeightAndAwayFromTheTakeoffPoint() {
        val mission = mission()

        val modified = M300MissionModifier.modify(mission, takeoff(0.0, 70.0), onTheGround)
        val waypoints = modified.djiMission.waypointList
        assertEquals(listOf(70.0, 50.0, 60.0), waypoints.map { it.altitude })
        assertEquals(
            listOf(WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE, WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP),
            waypoints.take(2).map { it.flightPathMode },
        )
        assertEquals(waypoints[1].coordinate.latitude, waypoints[0].coordinate.latitude, 1e-9)
        // The first waypoint's commands stand for both points; the aircraft's indices map back.
        assertEquals(mapOf(0 to 1, 1 to 1, 2 to 2), modified.actionsMap)
        val reported = runBlocking {
            WpIndexFunction()(
                MissionUploadingState.Uploaded(modified, modified.id),
                MissionExecutionState.Executing.WaypointMission(modified, modified.id, 2),
            )
        }
        assertEquals(1, reported)

        // At least a metre above the first waypoint.
        val barelyHigher = M300MissionModifier.modify(mission, takeoff(0.0, 50.4), onTheGround)
        assertEquals(51.0, barelyHigher.djiMission.waypointList[0].altitude, 1e-6)

        // Right below the first waypoint, in the air or lower than it: the mission stays as built.
        for ((takeoff, state) in listOf(
            takeoff(0.001, 70.0) to onTheGround,
            takeoff(0.0, 70.0) to AutopilotState.Hovering(true),
            takeoff(0.0, 40.0) to onTheGround,
        )) {
            val kept = M300MissionModifier.modify(mission, takeoff, state)
            assertEquals(listOf(50.0, 60.0), kept.djiMission.waypointList.map { it.altitude })
            assertEquals(mission.actionsMap, kept.actionsMap)
        }
    }
}
