/*
 * Publishes waypoint mission execution events as a user-type telemetry subsystem. The first lambda
 * looks up MissionControl through Koin, narrows the waypoint operator's event flow to execution
 * updates and unwraps each payload. The second lambda builds a field group that turns each payload
 * into named string fields.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.companion.facade.dji.m300.vehicle.mission.DjiMissionOperatorEvent
import com.dalrevo.companion.facade.dji.m300.vehicle.mission.listenEvents
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.TelemetryFieldGroup

import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import dji.sdk.mission.MissionControl

import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

import org.koin.java.KoinJavaComponent

class MsdkSubsystem : Subsystem(SubsystemType.User) {

    init {
        fieldGroup(
            {
                // When the waypoint operator is null, the chain falls through to an empty flow, so
                // the group receives no events.
                KoinJavaComponent.get<MissionControl>(MissionControl::class.java)
                    .waypointMissionV2Operator
                    ?.listenEvents()
                    ?.filterIsInstance<DjiMissionOperatorEvent.ExecutionUpdate>()
                    ?.map { it.args }
                    ?: emptyFlow()
            },
            {
                object : TelemetryFieldGroup<WaypointV2MissionExecutionEvent>() {
                    init {
                        stringField("m_execution_event_error") {
                            // The toString call sits outside the safe call, so a null event or
                            // error yields the text "null" instead of a null field; currentState
                            // below behaves the same way.
                            it?.error.toString()
                        }

                        stringField("m_execution_event_progress_estate") {
                            // These safe-call chains return null when the event, its progress or
                            // the value is absent.
                            it?.progress?.executeState?.toString()
                        }

                        stringField("m_execution_event_progress_targetIndex") {
                            it?.progress?.targetWaypointIndex?.toString()
                        }

                        stringField("m_execution_event_current") {
                            it?.currentState.toString()
                        }

                        stringField("m_execution_event_previous_estate") {
                            it?.previousState?.toString()
                        }
                    }
                }
            },
        )
    }
}
