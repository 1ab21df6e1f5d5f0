/*
 * Checks that M300MissionBuilder turns a chained route into a waypoint mission with altitudes,
 * path modes, speeds and an id, and into a list of waypoint actions. Each test runs inside a
 * global Koin context that holds one MissionIdentifier over a new temporary directory. setUp
 * starts that context and tearDown stops it. Moves are added through the moveTo extension, and the
 * other steps go in between moves. The first test reads the built waypoints directly. The other
 * two serialise the actions with Gson and turn each one into a line with describe, so a whole
 * action chain is compared as a list of strings.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.google.gson.Gson
import com.google.gson.JsonObject
import dji.common.mission.waypointv2.WaypointV2MissionTypes.MissionFinishedAction
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2FlightPathMode
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2HeadingMode
import com.dalrevo.facade.vehicle.route.MissionIdentifier
import java.nio.file.Files
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * A route's moves become the aircraft's waypoints: heights relative to the altitude origin, the first
 * one reached in a straight line, each leg at the speed of the move that ends it. The route's other
 * steps become the actions of the waypoint they follow.
 */
class M300MissionBuilderTest {

    @Before
    fun setUp() {
        // Each test gets a new directory, so the MissionIdentifier never sees files from an
        // earlier test.
        val storage = Files.createTempDirectory("missions").toFile()
        // startKoin fails while a context is already running, so tearDown must stop this one
        // before the next test starts its own.
        startKoin { modules(module { single { MissionIdentifier(storage) } }) }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Adds one move at a point northDegrees north of a fixed latitude and longitude, with ground
     * elevation 100 and a bank turn. It returns the builder so that calls can be chained.
     */
    private fun AircraftMission.Builder.moveTo(northDegrees: Double, altitude: Double, speed: Double) =
        move()
            .to(Location.fromDegrees(56.95 + northDegrees, 24.1, Altitude(altitude, ReferenceSystem.WGS84)))
            .speed(Speed(speed, 0.0))
            .groundElevation(100.0)
            .turnType().bankTurn().build()
            .build()

    @Test
    fun movesBecomeWaypointsAboveTheAltitudeOrigin() {
        // An altitude origin of 100 and moves at 150, 160 and 170 WGS84 give the waypoint heights
        // 50, 60 and 70 checked below.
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
        // Each waypoint's height is the move's altitude minus the origin: 150 − 100 = 50, 160 −
        // 100 = 60, 170 − 100 = 70.
        assertEquals(listOf(50.0, 60.0, 70.0), waypoints.map { it.altitude })
        assertEquals(WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE, waypoints[0].flightPathMode)
        // Each leg flies at the speed of the move that ends it. Waypoint 0 gets the second move's
        // 8 and waypoint 1 gets the third move's 3. The last waypoint has no leg after it and
        // repeats 3. The initial speed of 5 appears nowhere.
        assertEquals(listOf(8.0f, 3.0f, 3.0f), waypoints.map { it.autoFlightSpeed })
        // The builder's Int id 7 comes out as the mission's Long id.
        assertEquals(7L, mission.djiMission.missionID)
    }

    /**
     * One line per action: its id, what triggers it (reaching a waypoint, the end of another action
     * after a wait, or an interval from a waypoint) and what it does.
     */
    private fun describe(action: JsonObject): String {
        val trigger = action.getAsJsonObject("trigger")
        // Any trigger type other than REACH_POINT or ASSOCIATE is read as an interval trigger.
        val starts = when (trigger.get("triggerType").asString) {
            "REACH_POINT" -> "at wp ${trigger.getAsJsonObject("reachPointParam").get("startIndex").asInt}"
            "ASSOCIATE" -> trigger.getAsJsonObject("associateParam").let {
                "after ${it.get("associateActionID").asInt} +${it.get("waitingTime").asFloat}s"
            }
            else -> trigger.getAsJsonObject("intervalTriggerParam").let {
                "every ${it.get("interval").asFloat} ${it.get("type").asString} from wp ${it.get("startIndex").asInt}"
            }
        }
        val actuator = action.getAsJsonObject("actuator")
        // Any actuator other than CAMERA or GIMBAL is read as aircraft control, and any control
        // other than ROTATE_YAW as a start or stop of flight. Numbers are formatted with
        // Locale.ROOT, so the decimal separator is a dot whatever the default locale is.
        val does = when (actuator.get("actuatorType").asString) {
            "CAMERA" -> actuator.getAsJsonObject("cameraActuatorParam").get("cameraOperationType").asString
            "GIMBAL" -> actuator.getAsJsonObject("gimbalActuatorParam").let {
                "${it.get("operationType").asString} pitch %.1f".format(Locale.ROOT, it.getAsJsonObject("rotation").get("pitch").asFloat)
            }
            else -> actuator.getAsJsonObject("aircraftControlActuatorParam").let {
                when (it.get("aircraftControlType").asString) {
                    "ROTATE_YAW" -> "ROTATE_YAW %.1f".format(Locale.ROOT, it.getAsJsonObject("rotateYawParam").get("yawAngle").asFloat)
                    else -> if (it.getAsJsonObject("flyControlParam").get("startFly").asBoolean) "START_FLY" else "STOP_FLY"
                }
            }
        }
        // An example line is "3: after 2 +0.0s: ROTATE_GIMBAL pitch -28.6", which is action 3,
        // started when action 2 ends.
        return "${action.get("actionID").asInt}: $starts: $does"
    }

    @Test
    fun stepsAfterAMoveBecomeAChainOfActionsAtItsWaypoint() {
        // After the first move come a 5 s wait, a single photo, a heading of 1.5π rad, a 0.5 rad
        // tilt, photos every 10 distance units, a second move and a landing.
        val builder = M300MissionBuilder()
            .failsafe(Failsafe(FailsafeAction.ReturnHome, FailsafeAction.ReturnHome, FailsafeAction.ReturnHome))
            .altitudeOrigin(100.0)
            .initialSpeed(5.0)
            .moveTo(0.001, 150.0, 5.0)
            .wait(5f)
            .cameraTriggerStateBuilder().singlePhoto().build()
            .setHeading((1.5 * Math.PI).toFloat())
            .payloadControlBuilder().tilt(0.5f).build()
            .cameraTriggerByDistanceBuilder().distance(10f).build()
            .moveTo(0.002, 150.0, 5.0)
            .land(2f)
        val mission = builder.build<M300Mission>()

        // Gson writes the action objects with their own field names, and describe reads those
        // names back.
        val actions = Gson().toJsonTree(mission.actions).asJsonArray.map { describe(it.asJsonObject) }
        // Worked numbers: the heading 1.5π rad is 270°, expected as a yaw of −90. The tilt of 0.5
        // rad is about 28.65°, expected as a pitch of −28.6. The 5 s wait shows up as the photo's
        // delay after action 0.
        assertEquals(
            listOf(
                // The aircraft stops on reaching each waypoint; its actions follow one another, the
                // wait delaying the next one; interval photos run beside the chain.
                "0: at wp 0: STOP_FLY",
                "1: after 0 +5.0s: SHOOT_SINGLE_PHOTO",
                "2: after 1 +0.0s: ROTATE_YAW -90.0",
                "3: after 2 +0.0s: ROTATE_GIMBAL pitch -28.6",
                "4: every 10.0 DISTANCE from wp 0: SHOOT_SINGLE_PHOTO",
                // It flies on once the chain is done.
                "5: after 3 +0.0s: START_FLY",
                "6: at wp 1: STOP_FLY",
                "7: after 6 +0.0s: START_FLY",
            ),
            actions,
        )
        // The heading is the yaw action's: the waypoint's own heading is set aside.
        assertEquals(WaypointV2HeadingMode.MANUAL, mission.djiMission.waypointList[0].headingMode)
        // The closing land step becomes the mission's finished action rather than a waypoint
        // action.
        assertEquals(MissionFinishedAction.AUTO_LAND, mission.djiMission.finishedAction)
    }

    @Test
    fun waitsInARowAddUpBeforeTheNextAction() {
        // Two waits in a row, of 2 s and 3 s, come before one photo.
        val mission = M300MissionBuilder()
            .failsafe(Failsafe(FailsafeAction.ReturnHome, FailsafeAction.ReturnHome, FailsafeAction.ReturnHome))
            .altitudeOrigin(100.0)
            .initialSpeed(5.0)
            .moveTo(0.001, 150.0, 5.0)
            .wait(2f)
            .wait(3f)
            .cameraTriggerStateBuilder().singlePhoto().build()
            .moveTo(0.002, 150.0, 5.0)
            .build<M300Mission>()

        val actions = Gson().toJsonTree(mission.actions).asJsonArray.map { describe(it.asJsonObject) }
        // Action 0 is the STOP_FLY at waypoint 0, so the photo is action 1, and its delay is 2 + 3
        // = 5 s.
        assertEquals("1: after 0 +5.0s: SHOOT_SINGLE_PHOTO", actions[1])
    }
}
