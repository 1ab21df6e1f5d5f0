/*
 * Makes the telemetry library's Lidar subsystem interactive by exposing three commands: recording
 * control, lidar calibration and payload configuration. Each command is bound to a handler method
 * that receives that command's action.
 */
package com.dalrevo.facade.vehicle

import ucs.vsm.sdk.commands.asCommandList
import ucs.vsm.sdk.commands.CommandList
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.LidarCalibration
import ucs.vsm.sdk.commands.LidarControl
import ucs.vsm.sdk.commands.PayloadConfiguration
import ucs.vsm.sdk.commands.commandLidarCalibration
import ucs.vsm.sdk.commands.commandPayloadConfiguration
import ucs.vsm.sdk.commands.commandRecordingControl
import ucs.vsm.sdk.commands.listOf

class Lidar: com.dalrevo.vsm.telemetry.known.subsystems.Lidar(), Interactive {

    /**
     * Built once at construction. The function references tie each command builder to its handler
     * below, so renaming a handler means updating its reference here.
     */
    override val commands: CommandList<ExecutableCommand> =
        listOf(
            commandRecordingControl(handler = ::onRecordingControl),
            commandLidarCalibration(handler = ::onLidarCalibration),
            commandPayloadConfiguration(handler = ::onPayloadConfiguration)
        ).asCommandList()

    fun onRecordingControl(action: LidarControl) { }
    fun onLidarCalibration(action: LidarCalibration) { }
    fun onPayloadConfiguration(action: PayloadConfiguration) { }
}
