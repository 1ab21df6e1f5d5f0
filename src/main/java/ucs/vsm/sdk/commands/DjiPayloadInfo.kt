package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

/**
 * Arguments for the #DJI_PAYLOAD_INFO command
 *
 * @property wpmlEnumValue Payload type in DJI enumeration value
 * @property wpmlSubEnumValue (optional) Payload subtype in DJI enumeration value
 * @property mountPosition Payload mounting position
 * @property imageWidth Image width in pixels
 * @property imageHeight Image height in pixels
 * @property sensorWidth Sensor width
 * @property sensorHeight Sensor height
 * @property focalLength Lens focal length
 * @property payloadName (optional) Payload name
 * @property minShootInterval (optional) Minimum time interval between two successive shots
 */
@Serializable
@Name("payload_info")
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
    val minShootInterval: Double? = null,
) : CommandArgs
