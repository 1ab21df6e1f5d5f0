/*
 * Exposes an application's version string and its list of executable commands as a user-type
 * telemetry subsystem. The version becomes a one-value flow registered as a "version" string
 * field, and the commands are served through the Interactive command list.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.TelemetryField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ucs.vsm.sdk.commands.CommandList
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.asCommandList

class ApplicationSubsystem(
    version: String,
    appCommands: List<ExecutableCommand>
) : Subsystem(SubsystemType.User), Interactive {

    /**
     * Cold flow: each collector receives the constructor's version string once, and then the flow
     * completes.
     */
    val version: Flow<String> = flow {
        emit(version)
    }

    private val versionField: TelemetryField.StringField = stringField("version") {
        this.version
    }

    override val commands: CommandList<ExecutableCommand> = appCommands.asCommandList()
}
