/*
 * Factory functions for the standard commands. Each one binds a fixed wire name to a caller's
 * handler and to a flow that says whether the command may run. Commands without arguments go
 * through command, and commands with arguments go through commandWithArgs, where the handler's
 * type parameter names the argument class. commandUpload is the exception: it builds its own
 * executable delegate and wraps it in a composite command whose subcommands come from the sealed
 * MissionAction hierarchy.
 */
package ucs.vsm.sdk.commands

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.elementDescriptors

/**
 * Every factory here defaults mayExecute to a read-only state flow fixed at true. So a command
 * stays available unless the caller supplies a flow that can turn false.
 */
fun commandTakeoff(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand {
    return command("takeoff_command", mayExecute, handler)
}

fun commandLand(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand {
    return command("land_command", mayExecute, handler)
}

/**
 * Wire names need not match function names. Rth is sent as return_to_home, hold as mission_pause
 * and continue as mission_resume.
 */
fun commandRth(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand {
    return command("return_to_home", mayExecute, handler)
}

fun commandArm(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand {
    return command("arm", mayExecute, handler)
}

fun commandDisarm(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand {
    return command("disarm", mayExecute, handler)
}

fun commandAuto(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand {
    return command("auto", mayExecute, handler)
}

fun commandManual(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler,
): ExecutableCommand {
    return command("manual", mayExecute, handler)
}

fun commandHold(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler,
): ExecutableCommand {
    return command("mission_pause", mayExecute, handler)
}

fun commandContinue(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler,
): ExecutableCommand {
    return command("mission_resume", mayExecute, handler)
}

@JvmOverloads
fun commandUpload(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: UploadHandler,
): CompositeCommand {
    // Adapts the UploadHandler result into CommandResult.MissionUploaded, which carries the route
    // id, the actions map and the status. As a result, this execute never returns null.
    val resultHandler = object : CommandWithArgsAndResultHandler<UploadArgs> {
        override suspend fun execute(args: UploadArgs): CommandResult {
            val result = handler.upload(args)
            // Fall back to the default action mapping when the handler supplies none
            val actionsMap = result.actionsMap ?: MissionActionsMap.buildDefault(args.subcommands)
            return CommandResult.MissionUploaded(result.routeId, actionsMap, result.status)
        }
    }
    // Passed to the delegate, which hands these names to buildCommandParameterDefinitions along
    // with the UploadArgs descriptor.
    val subcommandNames = listOf("subcommands")
    // Fails with IllegalArgumentException before any command object is built if UploadArgs lacks
    // the @Serializable annotation.
    require(UploadArgs::class.java.isAnnotationPresent(Serializable::class.java)) {
        "Command argument must be annotated with ${Serializable::class.qualifiedName}"
    }
    val delegate = UploadExecutableCommand("mission_upload", mayExecute, subcommandNames, false, resultHandler)
    val descriptor = MissionAction.serializer().descriptor
    // Throws IllegalStateException unless MissionAction is a sealed class. A sealed serializer's
    // descriptor has a "value" element, and that element's own elements are one descriptor per
    // subclass. Those descriptors are what get mapped below.
    check(descriptor.kind == PolymorphicKind.SEALED) { "Command action class must be sealed." }
    // Each subclass of the sealed action type becomes a subcommand
    val actionSubCommands = descriptor.getElementDescriptor(descriptor.getElementIndex("value"))
        .elementDescriptors
        .map { UploadSubCommand(it) }
        .asCommandList()
    // Name, availability, hidden flag, parameters and execute all come from the delegate. The only
    // thing added is the list of action subcommands.
    return object : CompositeCommand, ExecutableCommand by delegate {
        override val subCommands: CommandList<SubCommand> = actionSubCommands
    }
}

fun commandEnableSimulator(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<EnableSimulatorArgs>,
): ExecutableCommand {
    return commandWithArgs("start_simulator", mayExecute, handler)
}

fun commandCameraTrigger(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<CameraTriggerArgs>,
): ExecutableCommand {
    return commandWithArgs("camera_trigger_command", mayExecute, handler)
}

/**
 * These three wire names are bare words: configure, operator and enable. Only their argument types
 * tie them to Remote ID.
 */
fun commandConfigure(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<RemoteIdConfigureDroneArgs>,
): ExecutableCommand {
    return commandWithArgs("configure", mayExecute, handler)
}

fun commandOperator(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<RemoteIdConfigureOperatorArgs>,
): ExecutableCommand {
    return commandWithArgs("operator", mayExecute, handler)
}

fun commandRemoteIdEnable(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<RemoteIdEnableArgs>,
): ExecutableCommand {
    return commandWithArgs("enable", mayExecute, handler)
}

fun commandDirectVehicleControl(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<DirectControlArgs>,
): ExecutableCommand {
    return commandWithArgs("direct_vehicle_control", mayExecute, handler)
}

fun commandSetHome(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<SetHomeArgs>,
): ExecutableCommand {
    return commandWithArgs("set_home", mayExecute, handler)
}
fun commandSetFence(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<SetFenceArgs>,
): ExecutableCommand {
    return commandWithArgs("set_fence", mayExecute, handler)
}

@Deprecated(
    "Unsupported command",
    replaceWith = ReplaceWith("command(\"takeoff_mission\", mayExecute, handler)")
)
/**
 * This still builds an argument command over SetHomeArgs. The suggested replacement calls the
 * argument-free command factory with the same wire name.
 */
fun commandTakeoffMission(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<SetHomeArgs>,
): ExecutableCommand {
    return commandWithArgs("takeoff_mission", mayExecute, handler)
}

@Deprecated(
    "Unsupported command",
    replaceWith = ReplaceWith("command(\"land_mission\", mayExecute, handler)")
)
fun commandLandMission(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<SetHomeArgs>,
): ExecutableCommand {
    return commandWithArgs("land_mission", mayExecute, handler)
}

fun commandRecordingControl(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<LidarControl>,
): ExecutableCommand {
    return commandWithArgs("recording_control", mayExecute, handler)
}

fun commandLidarCalibration(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<LidarCalibration>,
): ExecutableCommand {
    return commandWithArgs("lidar_calibration", mayExecute, handler)
}
fun commandDrop(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<Drop>,
): ExecutableCommand {
    return commandWithArgs("drop", mayExecute, handler)
}

fun commandPayloadConfiguration(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<PayloadConfiguration>,
): ExecutableCommand {
    return commandWithArgs("payload_configuration", mayExecute, handler)
}

fun commandPayloadInfo(
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<DjiPayloadInfo>,
): ExecutableCommand {
    // This is the only factory here that passes isHidden = true. The other calls to
    // commandWithArgs leave that parameter at its default.
    return commandWithArgs("payload_info", mayExecute, isHidden = true, handler = handler)
}
