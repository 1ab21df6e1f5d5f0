package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2FlightPathMode
import com.dalrevo.facade.vehicle.route.MissionIdentifier
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * A route's moves become the aircraft's waypoints: heights relative to the altitude origin, the first
 * one reached in a straight line, each leg at the speed of the move that ends it.
 */
class M300MissionBuilderTest {

    @Before
    fun setUp() {
        val storage = Files.createTempDirectory("missions").toFile()
        startKoin { modules(module { single { MissionIdentifier(storage) } }) }
    }

    @After
    fun tearDown() = stopKoin()

    private fun AircraftMission.Builder.moveTo(northDegrees: Double, altitude: Double, speed: Double) =
        move()
            .to(Location.fromDegrees(56.95 + northDegrees, 24.1, Altitude(altitude, ReferenceSystem.WGS84)))
            .speed(Speed(speed, 0.0))
            .groundElevation(100.0)
            .turnType().bankTurn().build()
            .build()

    @Test
    fun movesBecomeWaypointsAboveTheAltitudeOrigin() {
        val mission = M300MissionBuilder()
            .id(7)
            .name("survey")
            .failsafe(Failsafe(FailsafeAction.ReturnHome, FailsafeAction.ReturnHome, FailsafeAction.ReturnHome))
            .altitudeOrigin(100.0)
            .initialSpeed(5.0)
            .moveTo(0.001, 150.0, 5.0)
            .moveTo(0.002, 160.0, 8.0)
            .moveTo(0.003, 170.0, 3.0)
            .build<M300Mission>()

        val waypoints = mission.djiMission.waypointList
        assertEquals(3, waypoints.size)
        assertEquals(listOf(50.0, 60.0, 70.0), waypoints.map { it.altitude })
        assertEquals(WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE, waypoints[0].flightPathMode)
        assertEquals(listOf(8.0f, 3.0f, 3.0f), waypoints.map { it.autoFlightSpeed })
        assertEquals(7L, mission.djiMission.missionID)
    }
}
