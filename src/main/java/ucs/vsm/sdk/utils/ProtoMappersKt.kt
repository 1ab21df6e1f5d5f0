/*
 * Converts vehicle log severity, event type and source values into the protobuf codes used for
 * device status messages. Each when has no else, so adding a constant to any of these types stops
 * compilation until it is mapped here.
 */
package ucs.vsm.sdk.utils

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.vsm.telemetry.VehicleLog

internal fun VehicleLog.Severity.toProto() = when (this) {
    VehicleLog.Severity.Info -> VsmDefinitionsProto.Severity_code.SEVERITY_INF
    VehicleLog.Severity.Warning -> VsmDefinitionsProto.Severity_code.SEVERITY_WARN
    VehicleLog.Severity.Error -> VsmDefinitionsProto.Severity_code.SEVERITY_ERR
}

/**
 * MissionCompleted is the only event type and is reported as ROUTE_COMPLETED.
 */
internal fun VehicleLog.EventType.toProto() = when (this) {
    VehicleLog.EventType.MissionCompleted -> VsmDefinitionsProto.Device_status_message_code.ROUTE_COMPLETED
}

internal fun VehicleLog.Source.toProto() = when (this) {
    VehicleLog.Source.Aircraft -> VsmDefinitionsProto.Device_status_message_source.AIRCRAFT
    VehicleLog.Source.Skyhub -> VsmDefinitionsProto.Device_status_message_source.SKYHUB
    VehicleLog.Source.Vsm -> VsmDefinitionsProto.Device_status_message_source.VSM
}
