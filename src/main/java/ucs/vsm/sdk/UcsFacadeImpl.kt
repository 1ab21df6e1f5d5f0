/*
 * Lets a caller add and remove vehicles by serial number and keeps them registered on a remote UCS
 * peer. A background loop combines the vehicle set, the peer state and a trigger that ticks every
 * ten seconds, and passes each combination to RegistrationCollector. For one vehicle, registration
 * builds a Register_device message that gives numeric ids to its telemetry fields, command
 * parameters and commands. It sends that message and wraps the id maps in a VehicleSession. The
 * handler from commandHandler finds sessions in registeredOnUcs by device id to dispatch incoming
 * commands, and close unregisters every session there before closing the peer.
 */
package ucs.vsm.sdk

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.VehicleTelemetry
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.event.Level
import ucs.vsm.sdk.commands.Command
import ucs.vsm.sdk.commands.CommandParameterDefinition
import ucs.vsm.sdk.commands.CommandResult
import ucs.vsm.sdk.commands.CompositeCommand
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.allCommands
import ucs.vsm.sdk.model.VehiclePlatform
import ucs.vsm.sdk.model.VehicleType
import ucs.vsm.sdk.utils.ProtoMappers
import ucs.vsm.sdk.utils.logErrors
import ucs.vsm.sdk.vsm.facade.IUcsVsmFacade
import ucs.vsm.sdk.vsm.facade.Peer
import ucs.vsm.sdk.vsm.facade.PeerFactory
import ucs.vsm.sdk.vsm.facade.UcsVsmException
import ucs.vsm.sdk.vsm.facade.VehicleCommandHandler
import ucs.vsm.sdk.vsm.facade.setMaxValue
import ucs.vsm.sdk.vsm.facade.setMinValue

class UcsFacadeImpl(
    peerFactory: PeerFactory,
    override val connectionAcceptor: ConnectionAcceptor? = null,
) : UcsFacade {
    /**
     * One peer per facade; its state feeds connectionState, its events feed events, and close
     * shuts it down last.
     */
    private val peer: Peer = peerFactory.createPeer()
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling its siblings; close
     * cancels this scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())
    /**
     * Eagerly starts collecting at construction, so the value follows the peer even with no
     * subscribers; it stays NotConnected until the mapped peer state first emits.
     */
    override val connectionState: StateFlow<ConnectionState> = peer
        .state
        .connectionStateMapper()
        .stateIn(
            coroutineScope,
            SharingStarted.Eagerly,
            ConnectionState.NotConnected
        )
    /**
     * replay = 1 lets combine, which waits until every source has emitted, pick up the latest tick
     * even when it subscribes after the tick was sent.
     */
    private val _registrationTrigger = MutableSharedFlow<Boolean>(replay = 1)

    /**
     * Replays the last 10 local events to new subscribers.
     */
    internal val _events: MutableSharedFlow<UcsFacade.Event> = MutableSharedFlow(replay = 10)
    /**
     * Peer events and local events come out as one stream, shared in the peer's scope; Lazily
     * starts the upstream only at the first subscriber, and the last 10 merged events are
     * replayed.
     */
    override val events: SharedFlow<UcsFacade.Event> = merge(
        peer.events,
        _events,
    ).shareIn(
        peer.coroutineScope,
        SharingStarted.Lazily,
        replay = 10
    )

    /**
     * The handler from commandHandler and close read this set; a whole new set is assigned to
     * replace it rather than being changed in place.
     */
    internal var registeredOnUcs = emptySet<VehicleSession>()

    /**
     * Vehicle equality decides what counts as a duplicate in register; each new set emitted here
     * re-runs the registration pipeline.
     */
    private val vehicles = MutableStateFlow(emptySet<Vehicle>())

    init {
        coroutineScope.launch {
            // Trace: the flag starts false, and getAndSet(!false) emits false and stores true; the
            // next round emits true and stores false. The trigger therefore alternates false,
            // true, false, so every tick carries a value that differs from the one before.
            val untilFalse = AtomicBoolean(false)
            while (isActive) {
                _registrationTrigger.emit(untilFalse.getAndSet(!untilFalse.get()))
                delay(RegistrationDeviceTriggerDelay)
            }
        }

        // conflate drops combinations that arrive while the collector is still busy, so it only
        // ever handles the newest one.
        coroutineScope.launch {
            // the periodic trigger re-runs the combination so that pending vehicles are retried
            combine(vehicles, peer.state, _registrationTrigger, collectValues).conflate()
                .collect(RegistrationCollector(this@UcsFacadeImpl))
        }
    }

    override fun register(
        sn: String,
        platform: VehiclePlatform,
        telemetry: VehicleTelemetry,
        vehicleType: VehicleType
    ) {
        logger.debug("'register' called: {'sn'={}, 'platform'={}, 'telemetry'={}}", sn, platform, telemetry)
        val v = Vehicle(platform, vehicleType, sn, telemetry)
        // Throws IllegalStateException when an equal Vehicle is already in the set.
        check(!vehicles.value.contains(v)) {
            "Vehicle #$sn is already registered."
        }
        // Assigning a new set emits it to the combine pipeline above.
        vehicles.value += v
    }

    /**
     * Registers the vehicle through the given peer facade and attaches telemetry to the resulting
     * session. It then starts runVehicleCommands, launched through the session rather than the
     * facade scope, and returns the session. A UcsVsmException from registration propagates before
     * any of those later steps run.
     */
    @Throws(UcsVsmException::class)
    internal suspend fun IUcsVsmFacade.registerVehicle(vehicle: Vehicle) =
        registerVehicleOnUcs(this, vehicle).also { vehicleCommandSession ->
            logger
                .atLevel(Level.INFO)
                .addKeyValue("platform", vehicle.platform)
                .addKeyValue("sn", vehicle.sn)
                .log { "Vehicle #${vehicle.id} successfully registered on UCS." }

            TelemetryHandler.attachTo(vehicleCommandSession)

            val allCommands = vehicle.telemetry.allCommands()

            // Each command's mayExecute flow is tagged with its command and merged, so one
            // collector sees changes from every command and knows which one changed.
            val mayExecuteFlow = allCommands
                .map { cmd -> cmd.mayExecute.map { mayExecute -> cmd to mayExecute } }
                .toList()
                .merge()

            vehicleCommandSession.launch {
                runVehicleCommands(
                    mayExecuteFlow,
                    this@registerVehicle,
                    vehicle,
                    vehicleCommandSession
                )
            }
        }

    /**
     * buildRegisterDeviceMessage fills fields and commands as a side effect. The same maps then go
     * into the session, so ids in later messages resolve to the objects registered here. No
     * session is created if registerDevice throws.
     */
    @Throws(UcsVsmException::class)
    private suspend fun registerVehicleOnUcs(
        vsmFacade: IUcsVsmFacade,
        vehicle: Vehicle,
    ): VehicleSession {
        val fields = mutableMapOf<TelemetryField<*>, Int>()
        val commands = mutableMapOf<Int, Command>()
        val msg = buildRegisterDeviceMessage(
            vehicle,
            fields,
            commands,
            vsmFacade.remotePeer.version
        )
        vsmFacade.registerDevice(vehicle.id, msg)
        return VehicleSession(vsmFacade, vehicle, fields, commands, msg.asDeviceContract(commands))
    }

    internal suspend fun unregister(session: VehicleSession) {
        try {
            // finally closes the session even when unregistering on the UCS fails; the exception
            // still propagates to the caller.
            session.ucs.unregisterDevice(session.vehicle.id)
        } finally {
            session.close()
        }
    }

    override fun unregisterVehicle(sn: String) {
        logger.debug("'unregisterVehicle' on facade called: {'sn'=#{}}.", sn)
        // Throws IllegalStateException when no vehicle has this serial; only the first match is
        // removed.
        val vehicle = checkNotNull(vehicles.value.firstOrNull { it.sn == sn }) {
            "Can't unregister vehicle, that wasn't registered before in UCS facade."
        }
        vehicles.value -= vehicle
    }

    override fun unregisterAllVehicles() {
        // Clearing the set reaches the registration pipeline the same way a single removal does.
        vehicles.value = emptySet()
    }

    override fun close() {
        // Cancelling first stops the trigger loop and the registration pipeline before the
        // sessions are torn down.
        coroutineScope.cancel()

        registeredOnUcs.forEach { device ->
            try {
                // runBlocking blocks the calling thread, so close can take up to 3 seconds for
                // each session in registeredOnUcs.
                runBlocking {
                    withTimeout(3.seconds) {
                        unregister(device)
                    }
                }
            } catch (e: Throwable) {
                logger.atLevel(Level.WARN)
                    .addKeyValue("vehicle-sn", device.vehicle.sn)
                    .setCause(e)
                    .log("Failed to close vehicle session on ucs.")
            }
        }
        peer.close()
    }

    /**
     * Two counters give out ids. globalId is pre-incremented, so field ids start at 1, and
     * telemetry fields and command parameters share it. commandId is post-incremented, so command
     * ids start at 0. Example: a subsystem with two supported fields and one command with one
     * parameter gives fields 1 and 2, command 0 and parameter field 3. Unsupported fields are
     * mapped to fieldIdNotCompatible and use no id.
     */
    private fun buildRegisterDeviceMessage(
        vehicle: Vehicle,
        fields: MutableMap<TelemetryField<*>, Int>,
        commands: MutableMap<Int, Command>,
        ucsVersion: PeerVersion
    ): VsmMessagesProto.Register_device {
        val registerVehicle = buildRegisterVehicle(vehicle)
        // associateWith keeps the telemetry's iteration order, so the subsystems are added to the
        // message in that order.
        val subsystems = vehicle
            .telemetry
            .associateWith {
                VsmMessagesProto.Register_subsystem.newBuilder()
            }
        // Groups builders by subsystem type so a sub command's owner type can be resolved to every
        // subsystem of that type.
        val subsystemsByType = subsystems
            .toList()
            .groupBy(
                { it.first.type },
                { it.second }
            )
            .toMap()
        var globalId = 0
        var commandId = 0

        for (subsystem in vehicle.telemetry) {
            // The key always exists because subsystems was built from this same telemetry.
            subsystems[subsystem]!!
                .apply {
                    type = with(ProtoMappers) { subsystem.type.toUcsProto() }
                    if (subsystem.type == SubsystemType.FlightController) {
                        addFcSpecificProperties(this, vehicle)
                    }

                    subsystem
                        .forEach { field ->
                            val semantic = with(ProtoMappers) { field.semantic() }
                            // check if field is supported by registered UCS version
                            // if not, explain to user
                            if (!semantic.isSupportedByUcs(ucsVersion)) {
                                logger.warn("Field ${field.id} has not been registered because semantic '$semantic' is not supported by UCS.")
                                // The field stays in the map with the incompatible marker, so the
                                // session still knows the field and can tell it was not
                                // registered.
                                fields[field] = VehicleSession.fieldIdNotCompatible
                            }
                            // if supported
                            else {
                                // register field on UCS
                                fields[field] = ++globalId
                                // The Register_field builder is added to the enclosing subsystem
                                // builder, the receiver of apply.
                                VsmMessagesProto
                                    .Register_field
                                    .newBuilder()
                                    .setFieldId(globalId)
                                    .setName(field.id)
                                    .setSemantic(semantic)
                                    .also {
                                        // Enum fields also carry their id and description pairs,
                                        // so the UCS can show the names of the values.
                                        if (field is TelemetryField.EnumField) {
                                            it.addAllEnumeration(
                                                field
                                                    .enumValues
                                                    .map { enumValue ->
                                                        VsmMessagesProto
                                                            .Field_enumeration
                                                            .newBuilder()
                                                            .setId(enumValue.id)
                                                            .setDescription(enumValue.description)
                                                            .build()
                                                    }
                                            )
                                        }
                                    }
                                    .also {
                                        addTelemetryFields(it)
                                    }
                            }
                        }
                    if (subsystem is Interactive) {
                        for (command in subsystem.commands) {
                            // The id is taken before the increment, so the first command gets 0.
                            val id = commandId++
                            commands[id] = command
                            VsmMessagesProto
                                .Register_command
                                .newBuilder()
                                .setName(command.name)
                                .setIsHidden(command.isHidden)
                                .setId(id)
                                .addParameters(command.argumentDefinitionByName) { ++globalId }
                                .let {
                                    addCommands(it)
                                }

                            // Sub commands get their own ids and are registered in their target
                            // subsystem, marked as available in missions.
                            if (command is CompositeCommand) {
                                for (subCommand in command.subCommands) {
                                    // An owner of null sends the sub command to the parent's
                                    // subsystem. Otherwise it goes to every subsystem of the owner
                                    // type, and if none exists it is logged and skipped.
                                    val owner = subCommand.owner
                                    // without an owner the sub command goes to the subsystem of its parent command
                                    val receivers: List<VsmMessagesProto.Register_subsystem.Builder>? =
                                        if (owner == null) listOf(this) else subsystemsByType[owner]
                                    if (receivers == null) {
                                        logger.info("'$owner' is specified as an owner of '${subCommand.name}'. However, there is no '$owner' subsystem defined.")
                                        continue
                                    }
                                    for (receivingSubsystem in receivers) {
                                        // A sub command that goes to several subsystems gets a
                                        // separate id in each, and all those ids map to the same
                                        // object.
                                        val subCommandId = commandId++
                                        commands[subCommandId] = subCommand
                                        VsmMessagesProto
                                            .Register_command
                                            .newBuilder()
                                            .setName(subCommand.name)
                                            .setId(subCommandId)
                                            .setAvailableInMission(true)
                                            .addParameters(subCommand.argumentDefinitionByName) { ++globalId }
                                            .also {
                                                receivingSubsystem.addCommands(it)
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
        }
        // Subsystems are added only after the loop because a sub command can be added to any
        // subsystem builder, including one visited earlier. Adding a protobuf builder builds it at
        // that moment, so later changes would be lost.
        return registerVehicle.apply {
            subsystems.values.forEach {
                addSubsystems(it)
            }
        }.build()
    }

    /**
     * Adds one Register_field for each parameter, with its id taken from fieldIdProvider. The
     * semantic comes from the definition's type. Int, Float and Double also copy their optional
     * minimum, maximum and default; Enum adds its enumeration entries.
     */
    private fun VsmMessagesProto.Register_command.Builder.addParameters(
        parameterDefByName: Map<String, CommandParameterDefinition>,
        fieldIdProvider: IdentityProvider,
    ): VsmMessagesProto.Register_command.Builder {
        for ((name, def) in parameterDefByName) {
            VsmMessagesProto
                .Register_field
                .newBuilder()
                .setFieldId(fieldIdProvider.nextId())
                .setName(name)
                .also {
                    when (def) {
                        is CommandParameterDefinition.Int -> it.apply {
                            semantic = with(ProtoMappers) { def.semantic.toProtoSemantic() }
                            def.minValue?.let {
                                setMinValue(it)
                            }
                            def.maxValue?.let {
                                setMaxValue(it)
                            }
                            def.defaultValue?.let {
                                defaultValue = VsmMessagesProto
                                    .Field_value
                                    .newBuilder()
                                    .setIntValue(it)
                                    .build()
                            }
                        }

                        is CommandParameterDefinition.Float -> it.apply {
                            semantic = with(ProtoMappers) { def.semantic.toProtoSemantic() }
                            def.minValue?.let {
                                setMinValue(it)
                            }
                            def.maxValue?.let {
                                setMaxValue(it)
                            }
                            def.defaultValue?.let {
                                defaultValue = VsmMessagesProto
                                    .Field_value
                                    .newBuilder()
                                    .setFloatValue(it)
                                    .build()
                            }
                        }

                        is CommandParameterDefinition.Double -> it.apply {
                            semantic = with(ProtoMappers) { def.semantic.toProtoSemantic() }
                            def.minValue?.let {
                                setMinValue(it)
                            }
                            def.maxValue?.let {
                                setMaxValue(it)
                            }
                            def.defaultValue?.let {
                                defaultValue = VsmMessagesProto
                                    .Field_value
                                    .newBuilder()
                                    .setDoubleValue(it)
                                    .build()
                            }
                        }

                        is CommandParameterDefinition.Enum -> it.apply {
                            semantic = VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ENUM
                            for (enumeration in def.getProtoEnumValues()) {
                                addEnumeration(enumeration)
                            }
                        }

                        is CommandParameterDefinition.String -> it.apply {
                            semantic = VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING
                        }

                        is CommandParameterDefinition.ByteArray -> it.apply {
                            semantic = VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_BINARY
                        }

                        is CommandParameterDefinition.Boolean -> it.apply {
                            semantic = VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_BOOL
                        }
                    }
                }.let {
                    // This calls the generated addParameters overload on Register_command.Builder
                    // that takes a field builder; it does not recurse into this method.
                    addParameters(it)
                }
        }
        return this
    }

    /**
     * Lazily yields one Field_enumeration for each entry, in the map's iteration order.
     */
    private fun CommandParameterDefinition.Enum.getProtoEnumValues(): Sequence<VsmMessagesProto.Field_enumeration> =
        sequence {
            for ((id, description) in descriptionByValue) {
                yield(
                    VsmMessagesProto.Field_enumeration.newBuilder()
                        .setId(id)
                        .setDescription(description)
                        .build()
                )
            }
        }

    /**
     * Creates the device builder with the vehicle's epoch start, the vehicle device type, and the
     * vehicle type code and serial as properties; subsystems are added later.
     */
    private fun buildRegisterVehicle(vehicleModel: Vehicle) =
        VsmMessagesProto
            .Register_device
            .newBuilder()
            .setBeginOfEpoch(vehicleModel.beginOfEpoch)
            .setType(VsmDefinitionsProto.Device_type.DEVICE_TYPE_VEHICLE)
            .addProperties(
                VsmMessagesProto.Property_field.newBuilder()
                    .setName(PF_VEHICLE_TYPE)
                    .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_ENUM)
                    .setValue(
                        VsmMessagesProto.Field_value.newBuilder()
                            .setIntValue(vehicleModel.vehicleType.code)
                    )
            )
            .addProperties(
                VsmMessagesProto.Property_field.newBuilder()
                    .setName(PF_VEHICLE_SERIAL)
                    .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING)
                    .setValue(
                        VsmMessagesProto.Field_value.newBuilder()
                            .setStringValue(vehicleModel.sn)
                    )
            )

    /**
     * The autopilot type is the platform code, and the autopilot serial reuses the vehicle's
     * serial.
     */
    private fun addFcSpecificProperties(
        subsystem: VsmMessagesProto.Register_subsystem.Builder,
        vehicle: Vehicle
    ) {
        subsystem
            .addProperties(
                VsmMessagesProto
                    .Property_field
                    .newBuilder()
                    .setName(PF_AUTOPILOT_TYPE)
                    .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING)
                    .setValue(
                        VsmMessagesProto
                            .Field_value
                            .newBuilder()
                            .setStringValue(vehicle.platform.code)
                    )
            )
            .addProperties(
                VsmMessagesProto
                    .Property_field
                    .newBuilder()
                    .setName(PF_AUTOPILOT_SERIAL)
                    .setSemantic(VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING)
                    .setValue(
                        VsmMessagesProto
                            .Field_value
                            .newBuilder()
                            .setStringValue(vehicle.sn)
                    )
            )
    }

    /**
     * Each call finds the session by device id, then the command by id in that session's map, and
     * executes it against the session's contract. An unknown device, an unknown command id or a
     * command that is not executable raises IllegalStateException through error or check.
     */
    internal fun commandHandler(): VehicleCommandHandler = object : VehicleCommandHandler {
        @Throws(IOException::class)
        override suspend fun handle(
            deviceId: Int,
            command: VsmMessagesProto.Device_command
        ): CommandResult {
            val contractEntry = registeredOnUcs
                .firstOrNull { it.vehicle.id == deviceId }
                ?: error("Vehicle #$deviceId is not registered.")

            val registeredCommand = contractEntry
                .commandById[command.commandId]
            // Logging before the null check records commands that are not registered as well.
            logger.info("[Vehicle #$deviceId] Command #${command.commandId} (${registeredCommand?.name ?: "<unregistered>"}) received.")
            val executable = registeredCommand
                ?: error("[Vehicle #$deviceId] Command #${command.commandId} is not registered.")
            check(executable is ExecutableCommand) {
                "[Vehicle #$deviceId] Command #${command.commandId} can't be executed directly, " +
                        "it supposed to be used as a part of another command."
            }
            return executable.execute(command, contractEntry.contract)
        }
    }

    /**
     * Being a fun interface lets the lambda { ++globalId } be passed where an id provider is
     * expected.
     */
    private fun interface IdentityProvider {
        fun nextId(): Int
    }

    companion object {
        const val PF_AUTOPILOT_SERIAL = "autopilot_serial"
        const val PF_AUTOPILOT_TYPE = "autopilot_type"
        const val PF_VEHICLE_SERIAL = "vehicle_serial"
        const val PF_VEHICLE_TYPE = "vehicle_type"

        /**
         * Period of the registration trigger, which also spaces out the retries for vehicles still
         * pending.
         */
        private val RegistrationDeviceTriggerDelay = 10.seconds

        val logger: Logger = LoggerFactory.getLogger(UcsFacadeImpl::class.java)

        /**
         * Lowest UCS version that accepts the link quality semantic.
         */
        val Ucs_6_2_0 = PeerVersion(6, 2, 0, "")

        /**
         * Only link quality is version-gated. Example: a peer at 6.1.0 compares lower than
         * Ucs_6_2_0, so such fields get fieldIdNotCompatible; every other semantic counts as
         * supported.
         */
        private fun VsmDefinitionsProto.Field_semantic.isSupportedByUcs(ucsVersion: PeerVersion): Boolean = when (this) {
            VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_LINK_QUALITY -> ucsVersion >= Ucs_6_2_0
            else -> true
        }
    }
}
