/*
 * Adapts a registered-device message into a DeviceContract that resolves command ids, parameter
 * names and ids, subcommand classes and enum value ids. Most lookups rescan every subsystem's
 * commands on each call and block the caller with runBlocking until a match is found. Subcommand
 * lookups use the caller's commandById map instead. A missing entry surfaces as an exception,
 * never as a default value.
 */
package ucs.vsm.sdk

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import ucs.vsm.sdk.commands.Command
import ucs.vsm.sdk.commands.Name
import ucs.vsm.sdk.commands.SubCommand

/**
 * Only getSubCommandKlass reads commandById; every other lookup reads the proto message.
 */
fun VsmMessagesProto.Register_device.asDeviceContract(commandById: Map<Int, Command>): DeviceContract {
    return object: DeviceContract {

        override val beginOfEpoch: Long = this@asDeviceContract.beginOfEpoch

        // Emits the commands of all subsystems in registration order.
        val commands: Flow<VsmMessagesProto.Register_command> = flow {
            // The flow is cold, so each lookup walks the subsystems again, and first cancels it as
            // soon as a match is emitted.
            for (subsystem in subsystemsList) {
                for (command in subsystem.commandsList) {
                    emit(command)
                }
            }
        }

        /**
         * Field ids are searched across all commands, so a shared id resolves to the first command
         * in registration order; no match makes first throw NoSuchElementException.
         */
        override fun getCommandParameterName(parameterId: Int): String {
            return runBlocking {
                commands.flatMapConcat { it.parametersList.asFlow() }
                    .first { param -> param.fieldId == parameterId }
                    .name
            }
        }

        @Throws(InterruptedException::class)
        override fun getCommandParameterId(commandName: String, parameterName: String): Int {
            return runBlocking {
                // An unknown command name fails here with NoSuchElementException, before the
                // IllegalStateException below can be reached.
                val command = commands.first { command -> command.name == commandName }
                val field =
                    command.parametersList.firstOrNull { it.name == parameterName }
                        ?: throw IllegalStateException("Parameter '$parameterName' for command '$commandName' does not exist in the contract.")
                field.fieldId
            }
        }

        @Throws(InterruptedException::class)
        override fun getCommandId(commandName: String): Int {
            return runBlocking {
                commands.first { command -> command.name== commandName }.id
            }
        }

        /**
         * The id is resolved through commandById, not through the registered commands.
         */
        override fun getSubCommandKlass(subcommandId: Int): String {
            val command =
                commandById[subcommandId] ?: error("Command $subcommandId does not exist in the contract.")
            // The check smart-casts command to SubCommand so that klass can be read.
            check (command is SubCommand) {"Command #$subcommandId is not a subcommand."}
            return command.klass
        }

        @Throws(InterruptedException::class)
        override fun <T : Enum<T>> getEnumValueId(value: T): Int {
            return runBlocking {
                // The @Name annotation of the enum constant takes precedence over the constant name.
                fun getDescription(e: Enum<*>): String {
                    // Uses declaringJavaClass rather than javaClass, so constants with their own
                    // bodies still resolve to the enum's field.
                    val annotation = e.declaringJavaClass.getField(e.name).getAnnotation(Name::class.java)
                    return annotation?.name ?: e.name
                }

                val description = getDescription(value)
                // Enumerations of every parameter of every command are searched, so the first
                // matching description wins, whichever command owns it.
                val field = commands
                    .flatMapConcat { it.parametersList.asFlow() }
                    .flatMapConcat { it.enumerationList.asFlow() }
                    .firstOrNull { it.description == description}

                if (field != null) return@runBlocking field.id
                throw IllegalStateException("Enum value '$description' does not exist in the contract.")
            }
        }
    }
}
