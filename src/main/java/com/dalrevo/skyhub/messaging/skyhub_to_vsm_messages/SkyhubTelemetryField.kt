/*
 * Maps the numeric field ids in telemetry frames to named fields, and byId returns null for any id
 * not listed.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

enum class SkyhubTelemetryField(val id: Int) {

    IsMissionExecutionAvailable(2),
    TargetWaypointIndex(1),
    MissionId(3),
    MotorsState(4);

    companion object {

        fun byId(id: Int): SkyhubTelemetryField? {
            return values().firstOrNull { it.id == id }
        }
    }
}
