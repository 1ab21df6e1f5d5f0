/*
 * Defines every kind of step that can go inside an upload_mission command. The class is sealed, so
 * a `when` over these types can be exhaustive, and adding a subclass makes such code list it. Each
 * subclass passes its own command id and code string to Command. Each one then declares its
 * parameters with a numeric field id and a wire key. As with Upload, each field id is the
 * subcommand id times 100 plus an index.
 */
package com.dalrevo.skyhub.messaging.proto

import com.dalrevo.skyhub.messaging.Command
import com.dalrevo.skyhub.messaging.ParameterDefinition
import com.dalrevo.skyhub.messaging.SkyhubCameraTriggerState
import com.dalrevo.skyhub.messaging.TurnType

sealed class UploadSubcommand(id: Int, code: String) : Command(id, code) {

    /**
     * Uses ids 11201 to 11203 under command 112. periodSeconds goes out under the key "period".
     */
    class CameraTriggerByTime : UploadSubcommand(112, "camera_trigger_by_time") {
        val periodSeconds: ParameterDefinition.FloatParameter = defineParameterFloat(11201, "period")
        val delay: ParameterDefinition.FloatParameter = defineParameterFloat(11202, "delay")
        val count: ParameterDefinition.IntParameter = defineParameterInt(11203, "count")
    }

    class CameraTriggerByDistance : UploadSubcommand(113, "camera_trigger_by_distance") {
        val distance: ParameterDefinition.FloatParameter = defineParameterFloat(11301, "distance")
        val delay: ParameterDefinition.FloatParameter = defineParameterFloat(11302, "delay")
        val count: ParameterDefinition.IntParameter = defineParameterInt(11303, "count")
    }

    /**
     * Its only parameter uses index 04, giving 10604 rather than 10601.
     */
    class Land : UploadSubcommand(106, "land_mission") {
        val descentRate: ParameterDefinition.FloatParameter = defineParameterFloat(10604, "descent_rate")
    }

    /**
     * turn_type takes a TurnType, whose ids are 0 to 3. follow_terrain skips from 10505 to 10510,
     * so 10506 to 10509 are unused here.
     */
    class Move : UploadSubcommand(105, "move") {
        val latitude: ParameterDefinition.DoubleParameter = defineParameterDouble(10501, "latitude")
        val longitude: ParameterDefinition.DoubleParameter = defineParameterDouble(10502, "longitude")
        val altitudeAmsl: ParameterDefinition.DoubleParameter = defineParameterDouble(10503, "altitude_amsl")
        val groundElevation: ParameterDefinition.DoubleParameter = defineParameterDouble(10504, "ground_elevation")
        val turnType: ParameterDefinition.Enum<TurnType> = defineParameterEnum(10505, "turn_type")
        val followTerrain: ParameterDefinition.BooleanParameter = defineParameterBoolean(10510, "follow_terrain")
    }

    class PayloadControl : UploadSubcommand(114, "payload_control") {
        val tilt: ParameterDefinition.FloatParameter = defineParameterFloat(11401, "tilt")
        val roll: ParameterDefinition.FloatParameter = defineParameterFloat(11402, "roll")
        val yaw: ParameterDefinition.FloatParameter = defineParameterFloat(11403, "yaw")
        val zoomLevel: ParameterDefinition.FloatParameter = defineParameterFloat(11404, "zoom_level")
    }

    class CameraTrigger : UploadSubcommand(109, "camera_trigger_mission") {
        val state: ParameterDefinition.Enum<SkyhubCameraTriggerState> = defineParameterEnum(10901, "state")
    }

    class SetHeading : UploadSubcommand(108, "set_heading") {
        val heading: ParameterDefinition.DoubleParameter = defineParameterDouble(10801, "heading")
    }

    /**
     * The property is named waitTime but goes out under the key "time".
     */
    class Wait : UploadSubcommand(107, "wait") {
        val waitTime: ParameterDefinition.DoubleParameter = defineParameterDouble(10701, "time")
    }

    /**
     * Has no parameters and carries only its id 115 and the code "drop".
     */
    class Drop: UploadSubcommand(115, "drop")


    /**
     * Id 104 gives parameter ids 10401 and 10402.
     */
    class SpeedChange: UploadSubcommand(104, "set_speed") {
        val groundSpeed: ParameterDefinition.DoubleParameter = defineParameterDouble(10401, "ground_speed")
        val verticalSpeed: ParameterDefinition.DoubleParameter = defineParameterDouble(10402, "vertical_speed")
    }
}
