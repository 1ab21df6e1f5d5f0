/*
 * Translates telemetry field descriptions and subsystem kinds from the telemetry library into the
 * enum values of the generated VSM definitions protobuf. semantic() picks a field's proto
 * semantic. Boolean, string and distance-circle fields get fixed values. Double, float, integer
 * and enum fields pass their optional semantic to one of the two toProtoSemantic overloads. Both
 * overloads fall back to the generic numeric or enum value when nothing specific matches, so every
 * field ends up with some semantic. Only the numeric overload reports an unmatched value, through
 * the shared log field.
 */
package ucs.vsm.sdk.utils

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.vsm.telemetry.EnumSemantic
import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.TelemetryField

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The mappers are member extensions of this object, so callers must import them from ProtoMappers
 * or call them inside with(ProtoMappers).
 */
internal object ProtoMappers {
    /**
     * Used only by the numeric fallback branch to warn about semantics it cannot map.
     */
    val log: Logger = LoggerFactory.getLogger(ProtoMappers::class.java)

    /**
     * This when has no else, so it compiles only while these seven branches cover every
     * TelemetryField subtype. A new subtype therefore needs a branch here before the code builds.
     * Distance-circle fields ignore any semantic and always map to the horizontal obstacle
     * detector distances value.
     */
    fun TelemetryField<*>.semantic(): VsmDefinitionsProto.Field_semantic = when (this) {
        is TelemetryField.DoubleField -> semantic.toProtoSemantic()
        is TelemetryField.FloatField -> semantic.toProtoSemantic()
        is TelemetryField.IntegerField -> semantic.toProtoSemantic()
        is TelemetryField.EnumField -> semantic.toProtoSemantic()
        is TelemetryField.BooleanField -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_BOOL
        is TelemetryField.StringField -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING
        is TelemetryField.DistanceCircleField -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_HORIZONTAL_OBSTACLE_DETECTOR_DISTANCES
    }

    /**
     * There is no else, so a new SubsystemType constant breaks compilation until it is mapped,
     * rather than silently falling into a default.
     */
    fun SubsystemType.toUcsProto(): VsmDefinitionsProto.Subsystem_type = when (this) {
        SubsystemType.Rangefinder -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_RANGEFINDER
        SubsystemType.Gimbal -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_GIMBAL
        SubsystemType.FlightController -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_FLIGHT_CONTROLLER
        SubsystemType.Camera -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_CAMERA
        SubsystemType.Adsb -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_ADSB_RECEIVER
        SubsystemType.User -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_USER
        // Skyhub has no same-named proto value and is sent as the GPR subsystem type.
        SubsystemType.Skyhub -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_GPR
        SubsystemType.Lidar -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_LIDAR
        SubsystemType.HorizontalObstacleDetector -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_HORIZONTAL_OBSTACLE_DETECTOR
        SubsystemType.VerticalObstacleDetector -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_VERTICAL_OBSTACLE_DETECTOR
        SubsystemType.ObstacleAvoidance -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_OBSTACLE_AVOIDANCE
        SubsystemType.Altimeter -> VsmDefinitionsProto.Subsystem_type.SUBSYSTEM_TYPE_ALTIMETER
    }

    /**
     * The receiver is nullable because a numeric field may carry no semantic. For example,
     * Latitude gives FIELD_SEMANTIC_LATITUDE, while null gives FIELD_SEMANTIC_NUMERIC.
     */
    fun NumericSemantic?.toProtoSemantic(): VsmDefinitionsProto.Field_semantic = when(this) {
        NumericSemantic.Latitude -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_LATITUDE
        NumericSemantic.Longitude -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_LONGITUDE
        NumericSemantic.AltitudeAmsl -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ALTITUDE_AMSL
        NumericSemantic.AirSpeed -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_AIR_SPEED
        NumericSemantic.AltitudeRaw -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ALTITUDE_RAW
        NumericSemantic.Heading -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_HEADING
        NumericSemantic.Current -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_CURRENT
        NumericSemantic.RcLinkQuality -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_RC_LINK_QUALITY
        NumericSemantic.GcsLinkQuality -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_GCS_LINK_QUALITY
        NumericSemantic.GroundSpeed -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_GROUND_SPEED
        NumericSemantic.BatteryCapacityLevel -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_CAPACITY_LEVEL
        NumericSemantic.Voltage -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_VOLTAGE
        NumericSemantic.Pitch -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_PITCH
        NumericSemantic.Roll -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ROLL
        NumericSemantic.Yaw -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_YAW
        NumericSemantic.SatelliteCount -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_SATELLITE_COUNT
        NumericSemantic.VerticalSpeed -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_VERTICAL_SPEED
        NumericSemantic.GroundElevation -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_GROUND_ELEVATION
        NumericSemantic.AcceptanceRadius -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ACCEPTANCE_RADIUS
        NumericSemantic.LoiterRadius -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_LOITER_RADIUS
        NumericSemantic.Timestamp -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_TIMESTAMP
        NumericSemantic.LinkQuality -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_LINK_QUALITY
        // A missing semantic is handled apart from the else branch, so fields without one are not
        // logged as unknown.
        null -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_NUMERIC
        else -> {
            // Any NumericSemantic value not listed above is logged by name and then degrades to
            // the generic numeric semantic instead of failing.
            log.warn("Unknown numeric semantic: '{}'.", this)
            VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_NUMERIC
        }
    }

    /**
     * Unlike the numeric overload, null and unlisted values share the else branch without logging,
     * and both yield the generic enum semantic.
     */
    fun EnumSemantic?.toProtoSemantic(): VsmDefinitionsProto.Field_semantic = when(this) {
        EnumSemantic.AutopilotStatus -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_AUTOPILOT_STATUS
        EnumSemantic.ControlMode -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_CONTROL_MODE
        EnumSemantic.FlightMode -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_FLIGHT_MODE
        EnumSemantic.GpsFixType -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_GPS_FIX_TYPE
        else -> VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ENUM
    }
}
