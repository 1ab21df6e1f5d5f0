/*
 * Lazily yields, in iteration order, the commands of each Interactive subsystem in the telemetry,
 * skipping all other subsystems.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.VehicleTelemetry

suspend fun VehicleTelemetry.allCommands(): Sequence<ExecutableCommand> = sequence {
    for (subsystem in this@allCommands) {
        if (subsystem is Interactive) {
            yieldAll(subsystem.commands)
        }
    }
}
