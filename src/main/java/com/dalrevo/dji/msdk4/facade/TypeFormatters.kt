/*
 * Registers jsonFormatter through defineFormatter for two types: the waypoint v2 mission state and
 * the mission operator event.
 */
package com.dalrevo.dji.msdk4.facade

import com.dalrevo.companion.facade.dji.m300.vehicle.mission.DjiMissionOperatorEvent
import com.dalrevo.diagnostics.formatting.defineFormatter
import com.dalrevo.diagnostics.formatting.jsonFormatter

import dji.common.mission.waypointv2.WaypointV2MissionState

fun defineFormatters() {
    defineFormatter(
        jsonFormatter,
        WaypointV2MissionState::class.java,
        DjiMissionOperatorEvent::class.java
    )
}
