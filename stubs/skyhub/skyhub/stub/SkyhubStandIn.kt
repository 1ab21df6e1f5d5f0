// Stands in for the onboard payload computer (the code's Skyhub, a device on the aircraft's
// onboard-SDK port): a plain device attached to the aircraft stand-in's onboard channel. It speaks
// the app's own onboard formats: it answers each ping with its protocol version, keeps the mission
// that is uploaded to it (terrain following, or grasshopper when the mission lands on the way),
// starts, pauses and clears it, switches the GPR recording, and once a second reports its telemetry,
// the state of both mission algorithms and of the GPR. The scalar sensor values and text messages
// that a run or a test hands it go to the app as the device would send them.
package skyhub.stub

import com.dalrevo.skyhub.PayloadMessageStorage
import com.dalrevo.skyhub.messaging.AlgorithmStatus
import com.dalrevo.skyhub.messaging.MissionState
import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.skyhub.messaging.proto.SkyhubCommands
import com.dalrevo.skyhub.messaging.proto.UploadSubcommand
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SensorHealth
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubDataMessageType
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubTelemetryField
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.pongMessage
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.PingMessage
import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import com.dalrevo.skyhub.protocol.onboard.CompletePayloadMessage
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage
import com.dalrevo.skyhub.protocol.onboard.SkyhubCommandIds
import com.dalrevo.skyhub.proto.VsmMessagesProto.Device_command
import dji.stub.OnboardDevice
import dji.stub.SimulatedAircraft
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel

class SkyhubStandIn(
    /** The protocol version the device answers pings with. */
    @Volatile var protocolVersion: Version = Version(0, 4),
    private val aircraft: SimulatedAircraft = SimulatedAircraft.get(),
) : OnboardDevice, AutoCloseable {

    /** A mission as the device keeps it, read from the app's upload command. */
    class Mission(val routeId: Int, val waypointCount: Int, val isGrasshopper: Boolean)

    /** The uploaded mission, null while none is kept. */
    @Volatile var mission: Mission? = null
        private set

    @Volatile var missionState: MissionState = MissionState.NotStarted
        private set

    /** Whether a GPR is plugged in; the periodic reports carry its state only then. */
    @Volatile var isGprConnected: Boolean = true

    @Volatile var isRecording: Boolean = false
        private set

    /** Bytes of the commands the app sent to the payloads (GPR, gas analyser), in arrival order. */
    val payloadCommands: MutableList<ByteArray> = CopyOnWriteArrayList()

    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "skyhub-stand-in").apply { isDaemon = true }
    }
    private val completed = Channel<CompletePayloadMessage>(Channel.UNLIMITED)
    private val storage = PayloadMessageStorage(completed)

    /** Attaches the device to the onboard-SDK port of the aircraft and starts its reports. */
    fun attach(): SkyhubStandIn {
        aircraft.attachOnboardDevice(this)
        executor.scheduleWithFixedDelay(::report, 0, REPORT_PERIOD_MILLIS, TimeUnit.MILLISECONDS)
        return this
    }

    override fun close() {
        aircraft.attachOnboardDevice(null)
        executor.shutdownNow()
    }

    /** Bytes from the app arrive on the caller's thread; the device handles them on its own. */
    override fun onReceive(data: ByteArray) {
        executor.execute { handle(data) }
    }

    /** Sends a text message, as the device does with its log lines. */
    fun sendText(text: String) = executor.execute {
        sendData(SkyhubSubsystemType.FlightController, SkyhubDataMessageType.TextMessage, text.toByteArray())
    }

    /**
     * Sends the value of a scalar sensor: the altimeter without the leading byte the others carry.
     * The gas analyser's values come from its own payload.
     */
    fun sendSensorValue(type: SkyhubDataMessageType, value: Float, health: SensorHealth = SensorHealth.Good) =
        executor.execute {
            val isAltimeter = type == SkyhubDataMessageType.AltimeterStatus
            val body = ByteBuffer.allocate(if (isAltimeter) 5 else 6).order(OnboardMessage.BYTE_ORDER)
            if (!isAltimeter) body.put(0)
            body.putFloat(value).put(health.code)
            val payload = if (type == SkyhubDataMessageType.GasAnalyzerStatus) {
                SkyhubSubsystemType.GasAnalyser
            } else {
                SkyhubSubsystemType.FlightController
            }
            sendData(payload, type, body.array())
        }

    private fun handle(data: ByteArray) {
        val message = try {
            OnboardMessage.parseMessage(data)
        } catch (e: IllegalArgumentException) {
            return
        }
        if (!message.isValid) return
        when (message.id) {
            MessageKind.Outgoing.PING -> {
                val ping = PingMessage.deserialize(message.payload)
                send(pongMessage(ping.timestamp, protocolVersion))
            }

            MessageKind.Outgoing.COMMAND -> {
                storage.put(PayloadMessage.parseMessageData(message.payload))
                while (true) {
                    val command = completed.tryReceive().getOrNull() ?: break
                    onCommand(command)
                }
            }

            else -> Unit
        }
    }

    private fun onCommand(command: CompletePayloadMessage) {
        if (command.payloadId != SkyhubSubsystemType.FlightController.id) {
            payloadCommands += command.payload
            return
        }
        val buffer = ByteBuffer.wrap(command.payload).order(OnboardMessage.BYTE_ORDER)
        val id = buffer.short
        val body = ByteArray(buffer.remaining()).also { buffer.get(it) }
        when (id) {
            SkyhubCommandIds.MISSION_UPLOAD_COMMAND_ID -> {
                mission = readMission(Device_command.parseFrom(body))
                switchState(MissionState.NotStarted)
            }

            SkyhubCommandIds.MISSION_CLEAR_COMMAND_ID -> {
                mission = null
                switchState(MissionState.NotStarted)
            }

            SkyhubCommandIds.MISSION_START_TTF_COMMAND_ID -> start(grasshopper = false)
            SkyhubCommandIds.MISSION_START_GRASSHOPPER_COMMAND_ID -> start(grasshopper = true)
            SkyhubCommandIds.MISSION_PAUSE_TTF_COMMAND_ID -> pause(grasshopper = false)
            SkyhubCommandIds.MISSION_PAUSE_GRASSHOPPER_COMMAND_ID -> pause(grasshopper = true)

            SkyhubCommandIds.SET_RECORDING_COMMAND_ID -> {
                if (isGprConnected) isRecording = body.firstOrNull()?.toInt() == 1
                reportGpr()
            }
        }
    }

    private fun start(grasshopper: Boolean) {
        val mission = mission
        if (mission == null || mission.isGrasshopper != grasshopper) {
            sendText(if (mission == null) "No mission to start." else "The mission is of another algorithm.")
            return
        }
        if (missionState != MissionState.Running) switchState(MissionState.Running)
    }

    private fun pause(grasshopper: Boolean) {
        if (mission?.isGrasshopper == grasshopper && missionState == MissionState.Running) {
            switchState(MissionState.Paused)
        }
    }

    /** Tells the change as the device's log line does, then reports the new state at once. */
    private fun switchState(state: MissionState) {
        val previous = missionState
        missionState = state
        if (previous != state) {
            sendText("Switch state from ${previous.logName()} to ${state.logName()}")
        }
        report()
    }

    private fun readMission(upload: Device_command): Mission {
        val definition = SkyhubCommands.Upload()
        val parameters = upload.parametersList.associate { it.fieldId to it.value }
        val subcommandIds = upload.subCommandsList.map { it.commandId }
        return Mission(
            routeId = parameters[definition.routeId.id]?.intValue ?: 0,
            waypointCount = subcommandIds.count { it == UploadSubcommand.Move().id },
            isGrasshopper = UploadSubcommand.Land().id in subcommandIds,
        )
    }

    private fun report() {
        val mission = mission
        val running = mission != null && missionState != MissionState.NotStarted
        // Each value is its field id, a flag telling whether a value follows, then the value.
        val telemetry = ByteBuffer.allocate(16).order(OnboardMessage.BYTE_ORDER)
            .put(TELEMETRY_VERSION)
            .put(SkyhubTelemetryField.IsMissionExecutionAvailable.id.toByte()).put(1).put(1)
            .put(SkyhubTelemetryField.MissionId.id.toByte())
        if (mission != null) telemetry.put(1).putInt(mission.routeId) else telemetry.put(0)
        telemetry.put(SkyhubTelemetryField.TargetWaypointIndex.id.toByte())
        if (running) telemetry.put(1).putInt(0) else telemetry.put(0)
        send(SkyhubSubsystemType.FlightController, PayloadMessage.TYPE_TELEMETRY, telemetry.array().copyOf(telemetry.position()))

        reportAlgorithm(grasshopper = false)
        reportAlgorithm(grasshopper = true)
        if (isGprConnected) reportGpr()
    }

    private fun algorithmStatus(grasshopper: Boolean): AlgorithmStatus {
        val mission = mission
        return when {
            mission == null -> if (grasshopper) AlgorithmStatus.Disabled else AlgorithmStatus.WaitingConfigure
            mission.isGrasshopper != grasshopper -> AlgorithmStatus.Disabled
            missionState == MissionState.NotStarted -> AlgorithmStatus.Configured
            else -> AlgorithmStatus.Activate
        }
    }

    private fun reportAlgorithm(grasshopper: Boolean) {
        val status = algorithmStatus(grasshopper)
        val state = if (mission?.isGrasshopper == grasshopper) missionState else MissionState.NotStarted
        if (grasshopper) {
            val body = ByteBuffer.allocate(22).order(OnboardMessage.BYTE_ORDER)
                .putFloat(0f).putFloat(0f).putInt(0)
                .put(status.code).put(state.code)
                .putFloat(0f).putFloat(0f)
            sendData(SkyhubSubsystemType.FlightController, SkyhubDataMessageType.GhStatus, body.array())
        } else {
            val body = ByteBuffer.allocate(34).order(OnboardMessage.BYTE_ORDER)
                .putDouble(0.0).putDouble(0.0).putDouble(0.0).putDouble(0.0)
                .put(status.code).put(state.code)
            sendData(SkyhubSubsystemType.FlightController, SkyhubDataMessageType.TerrainFollowingStatus, body.array())
        }
    }

    private fun reportGpr() {
        val body = byteArrayOf(if (isGprConnected) 1 else 0, if (isRecording) 1 else 0)
        sendData(SkyhubSubsystemType.Gpr, SkyhubDataMessageType.GprStatus, body)
    }

    /** A data message: its version and safety bytes, the data type id, then the body. */
    private fun sendData(payload: SkyhubSubsystemType, type: SkyhubDataMessageType, body: ByteArray) {
        val data = ByteBuffer.allocate(body.size + 4).order(OnboardMessage.BYTE_ORDER)
            .put(DATA_VERSION).put(0).putShort(type.id.toShort()).put(body)
            .array()
        send(payload, PayloadMessage.TYPE_PAYLOAD_DATA, data)
    }

    /** Cuts the block into packages of the port's size and sends them one by one. */
    private fun send(payload: SkyhubSubsystemType, type: Byte, data: ByteArray) {
        PayloadMessage.splitDataBlock(type, payload.id, data, PACKAGE_SIZE - 4, MessageIdentity.Activity("skyhub"))
            .forEach { send(OnboardMessage(MessageKind.Incoming.TELEMETRY, it.generateArray(), it.diagnosticId)) }
    }

    private fun send(message: OnboardMessage) = aircraft.sendFromOnboardDevice(message.generateByteArray())

    private fun MissionState.logName() = name.replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase()

    private companion object {
        const val PACKAGE_SIZE = 100
        const val REPORT_PERIOD_MILLIS = 1000L
        const val TELEMETRY_VERSION: Byte = 1
        const val DATA_VERSION: Byte = 1
    }
}
