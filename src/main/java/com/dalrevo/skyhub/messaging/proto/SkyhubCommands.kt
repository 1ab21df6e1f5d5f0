/*
 * Declares the top-level upload command, which is a CompositeCommand whose subcommands can only be
 * UploadSubcommand types. Each parameter gets a numeric field id and a string key.
 */
package com.dalrevo.skyhub.messaging.proto

import com.dalrevo.skyhub.messaging.CompositeCommand
import com.dalrevo.skyhub.messaging.ParameterDefinition

object SkyhubCommands {
    /**
     * Every parameter id here is the command id times 100 plus a two-digit index, so 101 gives
     * 10101 to 10108. The ids are not declared in ascending order: name (10106) comes first. A new
     * parameter needs an unused id such as 10109.
     */
    class Upload : CompositeCommand<UploadSubcommand>(101, "upload_mission") {
        val name: ParameterDefinition.StringParameter = defineParameterString(10106, "name")
        val altitudeOrigin: ParameterDefinition.DoubleParameter = defineParameterDouble(10101, "altitude_origin")
        val safeAltitude: ParameterDefinition.DoubleParameter = defineParameterDouble(10102, "safe_altitude")
        val takeoffAltitude: ParameterDefinition.DoubleParameter = defineParameterDouble(10107, "takeoff_altitude")
        val lowBatteryAction: ParameterDefinition.IntParameter = defineParameterInt(10103, "low_battery_action")
        val gpsLossAction: ParameterDefinition.IntParameter = defineParameterInt(10104, "gps_loss_action")
        val rcLossAction: ParameterDefinition.IntParameter = defineParameterInt(10105, "rc_loss_action")
        val routeId: ParameterDefinition.IntParameter = defineParameterInt(10108, "route_id")
    }
}
