/*
 * Describes an aircraft type as an abstract factory: a subclass supplies identifying properties
 * and creates the Skyhub, autopilot, mission executor, batteries, sensors, links and health
 * monitor. The signatures imply an order of creation: the Skyhub comes first and is passed to
 * createAutopilot and createMissionExecutor, whose results feed createFlightController together
 * with the battery set.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.skyhub.SkyhubChannelDiscoverer
import com.dalrevo.vsm.telemetry.known.subsystems.HorizontalObstacleDetector
import ucs.vsm.sdk.model.VehiclePlatform

abstract class AircraftModel {
    abstract val name: String
    abstract val ucsPlatform: VehiclePlatform
    abstract val lostControlWhenSkyhubDisconnected: Boolean
    abstract val state: AircraftState
    abstract val telemetryUpdateFrequency: Int

    /**
     * May return null, and the autopilot and mission executor factories accept that null Skyhub.
     */
    abstract fun createSkyhub(): Skyhub?
    abstract fun createFlightController(
        batteries: BatterySet,
        missionExecutor: MissionExecutor,
        autopilot: Autopilot
    ): FlightController
    abstract fun createAutopilot(skyhub: Skyhub?): Autopilot
    abstract fun createAircraftMissionBuilder(): AircraftMission.Builder
    abstract fun createMissionExecutor(skyhub: Skyhub?): MissionExecutor
    abstract fun createBatterySet(owner: SubsystemOwner): BatterySet
    abstract fun createLidar(owner: SubsystemOwner): Lidar?
    abstract fun createObstacleAvoidance(owner: SubsystemOwner): ObstacleAvoidance?
    abstract fun createHorizontalObstacleDetector(owner: SubsystemOwner): HorizontalObstacleDetector?
    abstract fun createRtkLink(): RtkLink
    abstract fun createPayloadLink(): PayloadLink
    abstract fun createHealth(): Health?
    abstract val skyhubChannelDiscoverer: SkyhubChannelDiscoverer?

    override fun toString(): String {
        return name
    }
}
