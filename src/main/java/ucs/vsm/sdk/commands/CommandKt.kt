/*
 * Builds ExecutableCommand objects from a name, an availability flow, a visibility flag and a
 * handler. The overloads differ by whether the handler takes decoded arguments and whether it
 * returns a result. Argument-taking overloads funnel into commandWithArgsAndResult, wrapping
 * no-result handlers in adapters that report SUCCESS, while command and commandWithResult take no
 * arguments. Parameter definitions are computed once, when the command object is created, from the
 * kotlinx.serialization descriptor of the argument type. Composite commands also derive their
 * sub-commands from the subclasses of a sealed action type.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.elementDescriptors
import kotlinx.serialization.serializer
import ucs.vsm.sdk.DeviceContract
import ucs.vsm.sdk.commands.encoding.DeviceCommandProtoDecoder

/**
 * Composite commands also work as plain commands. You may check if command extends [CompositeCommand]
 * to distinguish between composite and non composite ones.
 */
@OptIn(ExperimentalSerializationApi::class)
inline fun <reified ArgType : CompositeCommandArgs<ActionType>, reified ActionType> compositeCommandWithResult(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    isHidden: Boolean = false,
    handler: CommandWithArgsAndResultHandler<ArgType>
): CompositeCommand {
    // Every ExecutableCommand member is delegated to a command built by commandWithArgsAndResult,
    // which receives "subcommands" as its ignoreProps list for building argument definitions.
    return object : ExecutableCommand by commandWithArgsAndResult<ArgType>(
        name,
        mayExecute,
        listOf("subcommands"),
        isHidden,
        handler,
    ), CompositeCommand {

        /**
         * Declared without an initializer, so the init block must assign it exactly once before
         * the object is usable.
         */
        override val subCommands: CommandList<SubCommand>

        /**
         * Runs when the composite command is created, so a non-sealed action type fails at
         * construction, not at execution.
         */
        init {
            // Despite its name, this variable holds the descriptor of ActionType, not a
            // serializer.
            val serializer = serializer<ActionType>().descriptor
            check(serializer.kind == PolymorphicKind.SEALED) { "Command action class must be sealed." }

            // A sealed class descriptor lists its subclasses under the "value" element.
            subCommands = serializer
                .getElementDescriptor(serializer.getElementIndex("value"))
                .elementDescriptors
                .map { ResultSubCommand(it) }
                .asCommandList()
        }
    }
}

inline fun <reified T : CommandArgs> commandWithArgsAndResult(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    ignoreProps: List<String> = emptyList(),
    isHidden: Boolean,
    handler: CommandWithArgsAndResultHandler<T>
): ExecutableCommand {
    // Fails with IllegalArgumentException when the command is built, before any command object
    // exists, if T lacks the annotation.
    require(T::class.java.isAnnotationPresent(Serializable::class.java)) {
        "Command argument must be annotated with ${Serializable::class.qualifiedName}"
    }
    return object : ExecutableCommand {
        override val name = name
        override val isHidden = isHidden
        override val mayExecute = mayExecute

        /**
         * Evaluated once at creation: a Unit argument type yields no parameters, and any other
         * type has its definitions built from its descriptor, minus the names given in
         * ignoreProps.
         */
        override val argumentDefinitionByName: Map<String, CommandParameterDefinition> =
            if (Unit::class.java.isAssignableFrom(T::class.java)) {
                emptyMap()
            } else {
                val serializer = serializer<T>().descriptor
                serializer.buildCommandParameterDefinitions(ignoreProps)
            }

        override suspend fun execute(
            cmd: VsmMessagesProto.Device_command,
            contract: DeviceContract
        ): CommandResult {
            // The proto command is decoded with the device contract into a T instance on every
            // call, and a null handler result is reported as SUCCESS.
            return handler.execute(
                DeviceCommandProtoDecoder(contract, cmd).decodeSerializableValue(serializer<T>())
            ) ?: CommandResult.SUCCESS
        }
    }
}

/**
 * The handler's result is returned unchanged, and the incoming proto command and contract are not
 * read.
 */
fun commandWithResult(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    isHidden: Boolean,
    handler: CommandWithResultHandler
): ExecutableCommand = object : ExecutableCommand {
    override val name = name
    override val isHidden = isHidden
    override val mayExecute = mayExecute
    override val argumentDefinitionByName: Map<String, CommandParameterDefinition> = emptyMap()

    override suspend fun execute(
        cmd: VsmMessagesProto.Device_command,
        contract: DeviceContract
    ): CommandResult {
        return handler.execute()
    }
}

/**
 * Overload that always creates a visible command.
 */
fun commandWithResult(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithResultHandler
): ExecutableCommand = commandWithResult(name, mayExecute, false, handler)

/**
 * Populate command definition with parameters.
 */
inline fun <reified T : CommandArgs> commandWithArgs(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    isHidden: Boolean,
    handler: CommandWithArgsHandler<T>
): ExecutableCommand = commandWithArgs<T>(
    name,
    mayExecute,
    emptyList(),
    isHidden,
    handler
)

/**
 * ArgsHandlerAdapter lets no-result handlers share the decoding path, with SUCCESS returned once
 * the handler completes.
 */
inline fun <reified T : CommandArgs> commandWithArgs(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    ignoreProps: List<String> = emptyList(),
    isHidden: Boolean,
    handler: CommandWithArgsHandler<T>
): ExecutableCommand = commandWithArgsAndResult<T>(
    name,
    mayExecute,
    ignoreProps,
    isHidden,
    ArgsHandlerAdapter(handler)
)

/**
 * Same as the overload above but fixes isHidden to false.
 */
inline fun <reified T : CommandArgs> commandWithArgs(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    /**
     * Some properties are not applicable in specific context and must not be displayed.
     */
    ignoreProps: List<String> = emptyList(),
    handler: CommandWithArgsHandler<T>
): ExecutableCommand = commandWithArgs<T>(
    name,
    mayExecute,
    ignoreProps,
    false,
    handler
)

/**
 * Reports SUCCESS only after the handler returns; if the handler throws, the exception propagates
 * and no result is produced.
 */
fun command(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    isHidden: Boolean,
    handler: CommandHandler
): ExecutableCommand = object : ExecutableCommand {
    override val name = name
    override val isHidden = isHidden
    override val mayExecute = mayExecute
    override val argumentDefinitionByName: Map<String, CommandParameterDefinition> = mapOf()

    override suspend fun execute(
        cmd: VsmMessagesProto.Device_command,
        contract: DeviceContract
    ): CommandResult {
        handler.execute()
        return CommandResult.SUCCESS
    }
}

/**
 * Overload that always creates a visible command.
 */
fun command(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandHandler
): ExecutableCommand = command(name, mayExecute, false, handler)

/**
 * Returns the first annotation that is an instance of T, or null when none matches;
 * ResultSubCommand uses it to find the Owner annotation.
 */
inline fun <reified T> List<Annotation>.firstOrNull(): T? {
    return this.firstOrNull { it is T } as T?
}

/**
 * Keeps the text after the last dot, so "a.b.Cmd" gives lastIndexOf 3 and returns "Cmd". With no
 * dot, lastIndexOf is -1 and the whole string is returned, and a trailing dot yields an empty
 * string.
 */
fun toShortName(qualifiedName: String): String {
    return qualifiedName.substring(qualifiedName.lastIndexOf(".") + 1)
}

/**
 * Composite command whose handler reports success once it completes.
 */
inline fun <reified ArgType : CompositeCommandArgs<ActionType>, reified ActionType> compositeCommand(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    isHidden: Boolean = false,
    handler: CommandWithArgsHandler<ArgType>
): CompositeCommand {
    // CompositeArgsHandler turns the no-result handler into one that reports SUCCESS, so the
    // composite construction path is shared with compositeCommandWithResult.
    return compositeCommandWithResult<ArgType, ActionType>(
        name,
        mayExecute,
        isHidden,
        CompositeArgsHandler<ArgType, ActionType>(handler),
    )
}

/**
 * Shortest argument overload, with no ignored properties and a visible command.
 */
inline fun <reified T : CommandArgs> commandWithArgs(
    name: String,
    mayExecute: Flow<Boolean> = MutableStateFlow(true).asStateFlow(),
    handler: CommandWithArgsHandler<T>
): ExecutableCommand = commandWithArgs<T>(
    name,
    mayExecute,
    emptyList(),
    false,
    handler
)
