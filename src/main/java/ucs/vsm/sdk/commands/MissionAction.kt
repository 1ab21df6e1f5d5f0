/*
 * Models each step a mission can contain as one subclass of a sealed hierarchy, so a serializer
 * generated by kotlinx.serialization for MissionAction covers every subclass listed here and a
 * when over the type can be exhaustive. Each step is an immutable holder of constructor values;
 * nothing is shared between instances and no call order is needed. Fields and classes carry @Name
 * and @Semantic tags drawn from NumericSemantic, and some classes also carry an @Owner tag drawn
 * from SubsystemType.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.SubsystemType
import kotlinx.serialization.Serializable

/**
 * Subclasses are plain classes, not data classes, so == compares references and copy() does not
 * exist. Each writes its own toString in data-class style, which must be updated by hand whenever
 * a field is added or renamed.
 */
@Serializable
sealed class MissionAction {

    /**
     * Constructor parameters without defaults are required when decoding, and a missing one fails
     * the decode. cornerRadius is the only optional field here and is null when absent.
     */
    @Serializable
    @Name("move")
    class Move(
        @Semantic(NumericSemantic.Latitude)
        val latitude: Double,

        @Semantic(NumericSemantic.Longitude)
        val longitude: Double,

        @Semantic(NumericSemantic.AltitudeAmsl)
        @Name("altitude_amsl")
        val altitudeAmsl: Double,

        @Semantic(NumericSemantic.GroundElevation)
        @Name("ground_elevation")
        val groundElevation: Double,

        @Name("turn_type")
        val turnType: TurnType,

        @Name("corner_radius")
        val cornerRadius: Double? = null,

        @Name("follow_terrain")
        val followTerrain: Boolean,
    ): MissionAction() {
        override fun toString(): String =
            "Move(latitude=$latitude, longitude=$longitude, altitudeAmsl=$altitudeAmsl, groundElevation=$groundElevation, turnType=$turnType, cornerRadius=$cornerRadius, followTerrain=$followTerrain)"
    }

    /**
     * Takeoff and Land hold their vertical rates as Float, whereas SetSpeed holds verticalSpeed as
     * Double under the same VerticalSpeed tag. Moving a value between them passes through a
     * Float/Double conversion.
     */
    @Serializable
    @Name("takeoff_mission")
    class Takeoff(
        @Semantic(NumericSemantic.VerticalSpeed)
        @Name("climb_rate")
        val climbRate: Float,
    ) : MissionAction() {
        override fun toString(): String = "Takeoff(climbRate=$climbRate)"
    }

    @Serializable
    @Name("land_mission")
    class Land(
        @Semantic(NumericSemantic.VerticalSpeed)
        @Name("descent_rate")
        val descentRate: Float,
    ) : MissionAction() {
        override fun toString(): String = "Land(descentRate=$descentRate)"
    }

    /**
     * state is required and has no default, so decoding a camera trigger without it fails.
     */
    @Serializable
    @Owner(SubsystemType.Camera)
    @Name("camera_trigger_mission")
    class CameraTrigger(
        val state: CameraTriggerState
    ) : MissionAction() {
        override fun toString(): String = "CameraTrigger(state=$state)"
    }

    @Serializable
    @Name("set_speed")
    class SetSpeed(
        @Semantic(NumericSemantic.GroundSpeed)
        @Name("ground_speed")
        val groundSpeed: Double,

        @Semantic(NumericSemantic.VerticalSpeed)
        @Name("vertical_speed")
        val verticalSpeed: Double,
    ) : MissionAction() {
        override fun toString(): String = "SetSpeed(groundSpeed=$groundSpeed, verticalSpeed=$verticalSpeed)"
    }

    @Serializable
    @Name("set_heading")
    class SetHeading(
        @Semantic(NumericSemantic.Heading)
        val heading: Float,
    ) : MissionAction() {
        override fun toString(): String = "SetHeading(heading=$heading)"
    }

    /**
     * time is tagged with NumericSemantic.Timestamp but is held as a Float.
     */
    @Serializable
    @Name("wait")
    class Wait(
        @Semantic(NumericSemantic.Timestamp)
        val time: Float
    ) : MissionAction() {
        override fun toString(): String = "Wait(time=$time)"
    }

    /**
     * Coordinates default to NaN rather than null, so a SetPoi built or decoded with only isActive
     * carries three NaN values. Because NaN never equals itself, callers must test these fields
     * with isNaN(), not ==.
     */
    @Serializable
    @Name("set_poi")
    class SetPoi(
        @Semantic(NumericSemantic.Latitude)
        val latitude: Double = Double.NaN,

        @Semantic(NumericSemantic.Longitude)
        val longitude: Double = Double.NaN,

        @Semantic(NumericSemantic.AltitudeAmsl)
        @Name("altitude_amsl")
        val altitudeAmsl: Double = Double.NaN,

        @Name("active")
        val isActive: Boolean,
    ) : MissionAction() {
        override fun toString(): String =
            "SetPoi(latitude=$latitude, longitude=$longitude, altitudeAmsl=$altitudeAmsl, isActive=$isActive)"
    }

    /**
     * All four settings are nullable strings defaulting to null, so an instance may set any
     * subset, including none; decoding an object with none of these keys yields four nulls.
     */
    @Serializable
    @Name("payload_configuration")
    @Owner(SubsystemType.Lidar)
    class PayloadConfiguration(
        @Name("return_mode")
        val returnMode: String? = null,

        @Name("sampling_rate")
        val samplingRate: String? = null,

        @Name("scanning_mode")
        val scanningMode: String? = null,

        @Name("colorized_point_cloud")
        val colorizedPointCloud: String? = null
    ) : MissionAction() {
        override fun toString(): String =
            "PayloadConfiguration(returnMode=$returnMode, samplingRate=$samplingRate, scanningMode=$scanningMode, colorizedPointCloud=$colorizedPointCloud)"
    }

    /**
     * As in SetPoi, the angles and zoom default to NaN rather than null, so an unset field is
     * detected with isNaN(). tilt is the field tagged with the Pitch semantic.
     */
    @Serializable
    @Owner(SubsystemType.Camera)
    @Name("payload_control")
    class PayloadControl(
        @Semantic(NumericSemantic.Pitch)
        val tilt: Float = Float.NaN,
        @Semantic(NumericSemantic.Roll)
        val roll: Float = Float.NaN,
        @Semantic(NumericSemantic.Yaw)
        val yaw: Float = Float.NaN,
        @Name("zoom_level")
        val zoomLevel: Float = Float.NaN,
    ) : MissionAction() {
        override fun toString(): String = "PayloadControl(tilt=$tilt, roll=$roll, yaw=$yaw, zoomLevel=$zoomLevel)"
    }

    @Serializable
    @Name("recording_control")
    @Owner(SubsystemType.Lidar)
    class LidarControl(
        val action: LidarRecordingControlTriggerState
    ) : MissionAction() {
        override fun toString(): String = "LidarControl(action=$action)"
    }

    @Serializable
    @Name("lidar_calibration")
    @Owner(SubsystemType.Lidar)
    class LidarCalibration(
        val direction: LidarCalibrationDirection,
        val distance: Double,
        val times: Int,
    ) : MissionAction() {
        override fun toString(): String = "LidarCalibration(direction=$direction, distance=$distance, times=$times)"
    }

    /**
     * Drop has no fields, so every instance prints "Drop()", yet two instances are still unequal
     * under == because equality is by reference.
     */
    @Serializable
    @Name("drop")
    @Owner(SubsystemType.Skyhub)
    class Drop : MissionAction() {
        override fun toString(): String = "Drop()"
    }

    @Serializable
    @Name("set_servo")
    class SetServo(
        @Name("servo_id")
        val servoId: Int,
        val pwm: Int,
    ) : MissionAction() {
        override fun toString(): String = "SetServo(servoId=$servoId, pwm=$pwm)"
    }

    /**
     * RepeatServo adds a Float delay and an Int count to the servoId and pwm pair of SetServo. No
     * bounds are checked on count, so zero or negative values pass through unchanged.
     */
    @Serializable
    @Name("repeat_servo")
    class RepeatServo(
        @Name("servo_id")
        val servoId: Int,
        val pwm: Int,
        val delay: Float,
        val count: Int,
    ) : MissionAction() {
        override fun toString(): String = "RepeatServo(servoId=$servoId, pwm=$pwm, delay=$delay, count=$count)"
    }

    @Serializable
    @Name("camera_trigger_by_distance")
    @Owner(SubsystemType.Camera)
    class CameraTriggerByDistance(
        val distance: Float,
        val delay: Float,
        val count: Int,
    ) : MissionAction() {
        override fun toString(): String = "CameraTriggerByDistance(distance=$distance, delay=$delay, count=$count)"
    }

    @Serializable
    @Name("camera_trigger_by_time")
    @Owner(SubsystemType.Camera)
    class CameraTriggerByTime(
        @Name("period")
        val periodSeconds: Float,
        val delay: Float,
        val count: Int,
    ) : MissionAction() {
        override fun toString(): String = "CameraTriggerByTime(periodSeconds=$periodSeconds, delay=$delay, count=$count)"
    }

    /**
     * angle, step, delay and speed are unchecked Floats, so values such as a zero step are
     * accepted as given.
     */
    @Serializable
    @Name("panorama")
    class Panorama(
        val angle: Float,
        val mode: PanoramaMode,
        val step: Float,
        val delay: Float,
        val speed: Float,
    ) : MissionAction() {
        override fun toString(): String = "Panorama(angle=$angle, mode=$mode, step=$step, delay=$delay, speed=$speed)"
    }

    /**
     * Only wpmlEnumValue is required. mountPosition defaults to MountPosition.Mount0 and every
     * other field defaults to null, so a decoded instance may lack image, sensor and focal data.
     */
    @Serializable
    @Name("payload_info")
    @Owner(SubsystemType.Camera)
    class DjiPayloadInfo(
        @Name("wpml_enum_value")
        val wpmlEnumValue: Int,

        @Name("wpml_sub_enum_value")
        val wpmlSubEnumValue: Int? = null,

        @Name("mount_position")
        val mountPosition: MountPosition = MountPosition.Mount0,

        @Name("image_width")
        val imageWidth: Int? = null,

        @Name("image_height")
        val imageHeight: Int? = null,

        @Name("sensor_width")
        val sensorWidth: Double? = null,

        @Name("sensor_height")
        val sensorHeight: Double? = null,

        @Name("focal_length")
        val focalLength: Double? = null,

        @Name("payload_name")
        val payloadName: String? = null,

        @Name("min_shoot_interval")
        val minShootInterval: Double? = null
    ): MissionAction() {
        /**
         * Null fields appear as the text "null" in this string, for example imageWidth=null when
         * no width was given.
         */
        override fun toString(): String =
            "DjiPayloadInfo(wpmlEnumValue=$wpmlEnumValue, wpmlSubEnumValue=$wpmlSubEnumValue, mountPosition=$mountPosition, imageWidth=$imageWidth, imageHeight=$imageHeight, sensorWidth=$sensorWidth, sensorHeight=$sensorHeight, focalLength=$focalLength, payloadName=$payloadName, minShootInterval=$minShootInterval)"
    }
}
