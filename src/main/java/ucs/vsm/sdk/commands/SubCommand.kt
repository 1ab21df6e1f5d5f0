package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.SubsystemType

/**
 * A command that belongs to a subsystem: [owner] is the owning
 * [SubsystemType] and [klass] names the command within it.
 */
interface SubCommand : Command {
    val owner: SubsystemType?
    val klass: String
}
