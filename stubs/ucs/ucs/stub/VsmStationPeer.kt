// Stands in for the ground-control station (a server that commands machines): the station's side of
// the VSM link. It connects to the app's VSM port on loopback, handshakes with a version, answers the
// app's registrations and pings, keeps what the app reports (devices, telemetry, command availability,
// log messages) and sends commands with their parameters, returning the app's responses.
package ucs.stub

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Meta_value
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Command_availability
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_status
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_command
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_device
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_field
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_peer
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message
import com.dalrevo.vsm.sdk.messaging.codec.ProtoDecoder
import com.dalrevo.vsm.sdk.messaging.codec.ProtoEncoder
import com.google.protobuf.ByteString
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The station's VSM peer. [version] is what the station announces in its register_peer; a null
 * patch leaves the patch field out, as older stations do.
 */
class VsmStationPeer(
    private val port: Int,
    private val name: String = "Ground station",
    private val version: Version = Version(5, 2, 0, "1"),
    private val host: String = "127.0.0.1",
) : AutoCloseable {

    data class Version(val major: Int, val minor: Int, val patch: Int?, val build: String)

    /**
     * A device the app registered, with what it has reported since.
     */
    class Device(val id: Int, val registration: Register_device) {
        /** Telemetry and command parameters share one id space. */
        private val fieldsById: Map<Int, Register_field> = registration.subsystemsList
            .flatMap { it.telemetryFieldsList + it.commandsList.flatMap { command -> command.parametersList } }
            .associateBy { it.fieldId }
        private val commandsById: Map<Int, Register_command> = registration.subsystemsList
            .flatMap { it.commandsList }
            .associateBy { it.id }

        /** The latest value of each telemetry field, by field name. */
        val telemetry = ConcurrentHashMap<String, Field_value>()

        /** The latest availability of each command, by command name. */
        val availability = ConcurrentHashMap<String, Command_availability>()

        /** Log messages, in arrival order. */
        val messages = CopyOnWriteArrayList<String>()

        fun command(name: String): Register_command =
            commandsById.values.firstOrNull { it.name == name } ?: error("Command '$name' is not registered.")

        internal fun update(status: Device_status) {
            for (field in status.telemetryFieldsList) {
                fieldsById[field.fieldId]?.let { telemetry[it.name] = field.value }
            }
            for (entry in status.commandAvailabilityList) {
                commandsById[entry.id]?.let { availability[it.name] = entry }
            }
            messages += status.statusMessagesList
        }
    }

    private var socket: Socket? = null
    private val encoder = ProtoEncoder()
    private val decoder = ProtoDecoder()
    private val messageIds = AtomicInteger(0)
    private val pending = ConcurrentHashMap<Int, CompletableFuture<Device_response>>()
    private val appPeer = CompletableFuture<Register_peer>()

    /** Devices the app registered and has not unregistered, by device id. */
    val devices = ConcurrentHashMap<Int, Device>()

    /**
     * Connects and sends the station's register_peer. Returns the app's answer to it; when that is
     * OK, also waits for the app's own register_peer (answered OK) before returning.
     */
    fun connect(timeoutMs: Long = 10_000): Device_response {
        val address = InetSocketAddress(host, port)
        socket = Socket().apply { connect(address, timeoutMs.toInt()) }
        Thread(::readLoop, "vsm-station-reader").apply { isDaemon = true }.start()
        val registerPeer = Register_peer.newBuilder()
            .setPeerId(1)
            .setName(name)
            .setVersionMajor(version.major)
            .setVersionMinor(version.minor)
            .setVersionBuild(version.build)
            .also { builder -> version.patch?.let { builder.setVersionPatch(it) } }
        val response = request(Vsm_message.newBuilder().setDeviceId(0).setRegisterPeer(registerPeer), timeoutMs)
        if (response.code == Status_code.STATUS_OK) appPeer.get(timeoutMs, TimeUnit.MILLISECONDS)
        return response
    }

    /** The register_peer the app sent, once it has. */
    val appRegisterPeer: Register_peer? get() = appPeer.getNow(null)

    /** True from [connect] until either side closes the connection. */
    val isConnected: Boolean get() = socket != null && !disconnected

    @Volatile
    private var disconnected = false

    /**
     * Waits until the app has registered a device and returns the first one.
     */
    fun awaitDevice(timeoutMs: Long = 10_000): Device = awaitValue(timeoutMs) { devices.values.firstOrNull() }

    /**
     * Polls [value] until it is not null.
     */
    fun <T : Any> awaitValue(timeoutMs: Long = 10_000, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "Nothing came within $timeoutMs ms." }
            Thread.sleep(20)
        }
    }

    /**
     * Sends command [name] to [device] with [parameters] (by parameter name; a String given for an
     * enum parameter is the value's description, null sends "no value") and [subCommands] (each a
     * sub-command name with its parameters), and returns the app's response.
     */
    fun command(
        device: Device,
        name: String,
        parameters: Map<String, Any?> = emptyMap(),
        subCommands: List<Pair<String, Map<String, Any?>>> = emptyList(),
        timeoutMs: Long = 10_000,
    ): Device_response {
        val command = commandOf(device, device.command(name), parameters)
        for ((subName, subParameters) in subCommands) {
            command.addSubCommands(commandOf(device, device.command(subName), subParameters))
        }
        return request(Vsm_message.newBuilder().setDeviceId(device.id).addDeviceCommands(command), timeoutMs)
    }

    private fun commandOf(device: Device, registered: Register_command, parameters: Map<String, Any?>): Device_command.Builder {
        val command = Device_command.newBuilder().setCommandId(registered.id)
        for ((parameterName, value) in parameters) {
            val field = registered.parametersList.firstOrNull { it.name == parameterName }
                ?: error("Command '${registered.name}' of device #${device.id} has no parameter '$parameterName'.")
            command.addParameters(Parameter_field.newBuilder().setFieldId(field.fieldId).setValue(valueOf(field, value)))
        }
        return command
    }

    private fun valueOf(field: Register_field, value: Any?): Field_value.Builder {
        val builder = Field_value.newBuilder()
        return when (value) {
            null -> builder.setMetaValue(Meta_value.META_VALUE_NA)
            is Double -> builder.setDoubleValue(value)
            is Float -> builder.setFloatValue(value)
            is Int -> builder.setIntValue(value)
            is Boolean -> builder.setBoolValue(value)
            is ByteArray -> builder.setBytesValue(ByteString.copyFrom(value))
            is String -> if (field.enumerationCount > 0) {
                builder.setIntValue(field.enumerationList.first { it.description == value }.id)
            } else {
                builder.setStringValue(value)
            }
            else -> error("Unsupported parameter value '$value'.")
        }
    }

    private fun request(message: Vsm_message.Builder, timeoutMs: Long): Device_response {
        val id = messageIds.incrementAndGet()
        val future = CompletableFuture<Device_response>()
        pending[id] = future
        send(message.setMessageId(id).setResponseRequired(true).build())
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS)
        } finally {
            pending.remove(id)
        }
    }

    private fun respond(request: Vsm_message, code: Status_code = Status_code.STATUS_OK) {
        if (!request.responseRequired) return
        send(
            Vsm_message.newBuilder()
                .setDeviceId(request.deviceId)
                .setMessageId(request.messageId)
                .setDeviceResponse(Device_response.newBuilder().setCode(code))
                .build()
        )
    }

    @Synchronized
    private fun send(message: Vsm_message) {
        val out = checkNotNull(socket) { "Not connected." }.getOutputStream()
        out.write(encoder.encode(message))
        out.flush()
    }

    private fun readLoop() {
        val input = socket!!.getInputStream()
        val chunk = ByteArray(8192)
        try {
            while (true) {
                val count = input.read(chunk)
                if (count < 0) break
                for (message in decoder.decode(ByteBuffer.wrap(chunk, 0, count))) {
                    if (message is Vsm_message) handle(message)
                }
            }
        } catch (e: IOException) {
            // The connection was closed.
        } finally {
            disconnected = true
            pending.values.forEach { it.completeExceptionally(IOException("Connection closed.")) }
        }
    }

    private fun handle(message: Vsm_message) {
        when {
            message.hasDeviceResponse() -> pending[message.messageId]?.complete(message.deviceResponse)
            message.hasRegisterPeer() -> {
                respond(message)
                appPeer.complete(message.registerPeer)
            }
            message.hasRegisterDevice() -> {
                devices[message.deviceId] = Device(message.deviceId, message.registerDevice)
                respond(message)
            }
            message.hasUnregisterDevice() -> {
                devices.remove(message.deviceId)
                respond(message)
            }
            message.hasDeviceStatus() -> devices[message.deviceId]?.update(message.deviceStatus)
            // Anything else that wants an answer is a ping (device 0, nothing else set).
            else -> respond(message)
        }
    }

    override fun close() {
        socket?.close()
    }
}
