/*
 * Exposes the flight controller's mission state as named fields: whether mission execution is
 * available, the target waypoint index and the mission id. The channels behind these fields are
 * private, so callers change them only through the suspend emit methods.
 */
package com.dalrevo.facade.vehicle.subsystems.skyhub

import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.vsm.telemetry.ChannelFlow
import kotlinx.coroutines.runBlocking

open class SkyhubFlightController : SkyhubSubsystem(SkyhubSubsystemType.FlightController) {

    /**
     * Protected, so only subclasses can reach the availability field.
     */
    protected val missionExecutionAvailableField =
        booleanField("mission_execution_available", ::missionExecutionAvailable)
    private val missionExecutionAvailable = ChannelFlow<Boolean?>()

    val targetWaypointIndexField = integerField("target_waypoint_index") { targetWaypointIndex }
    private val targetWaypointIndex = ChannelFlow<Int?>()

    val missionIdField = integerField("mission_id") { missionId }
    private val missionId = ChannelFlow<Int?>()

    suspend fun emitMissionExecutionAvailable(value: Boolean?) {
        missionExecutionAvailable.emit(value)
    }

    suspend fun emitTargetWaypointIndex(value: Int?) {
        targetWaypointIndex.emit(value)
    }

    suspend fun emitMissionId(value: Int?) {
        missionId.emit(value)
    }

    /**
     * Blocks the calling thread while it nulls availability and the waypoint index. It does not
     * emit to missionId.
     */
    override fun clear() = runBlocking {
        missionExecutionAvailable.emit(null)
        targetWaypointIndex.emit(null)
    }
}
