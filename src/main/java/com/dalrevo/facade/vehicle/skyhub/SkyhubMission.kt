/*
 * Wraps an upload command as a mission: its protobuf message becomes the mission data, and its
 * move and speed-change subcommands become a waypoint path. The mission writes that message as
 * protobuf text, and the serializable Deserializer rebuilds a mission from such text plus the
 * stored id, name and path. Equality and hashing use only id, name, data and path.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.google.protobuf.TextFormat
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.Transformation
import com.dalrevo.skyhub.messaging.Command
import com.dalrevo.skyhub.messaging.proto.SkyhubCommands
import com.dalrevo.skyhub.messaging.proto.UploadSubcommand
import com.dalrevo.skyhub.proto.VsmMessagesProto
import kotlinx.serialization.Serializable
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import kotlin.math.hypot

class SkyhubMission private constructor(
    override val id: Int,
    override val name: String,
    val data: VsmMessagesProto.Device_command,
    override val path: SkyhubPath,
    val containsHopAction: Boolean = false,
    val containsDropAction: Boolean = false,
    override val transformations: Set<Transformation> = emptySet()
) : AircraftMission {
    /**
     * Builds a mission from an upload command. It requires routeId and name to be non-null, and
     * sets containsDropAction when any subcommand is a Drop.
     */
    constructor(
        uploadCommand: SkyhubCommands.Upload,
        containsHopAction: Boolean = false
    ) : this(
        requireNotNull(uploadCommand.routeId.value) { "The 'routeId' field must not be null." },
        requireNotNull(uploadCommand.name.value) { "The 'name' field must not be null." },
        uploadCommand.buildMessage(),
        SkyhubPath(parseSubcommands(uploadCommand.subcommands)),
        containsHopAction,
        containsDropAction = uploadCommand.subcommands.any { subcommand -> subcommand is UploadSubcommand.Drop }
    )

    override val format: AircraftMission.Format = AircraftMission.Format.Skyhub

    /**
     * Captures id, name and path so that a mission can be restored later from the text that
     * writeTo produced.
     */
    override val deserializer = Deserializer(id, name, path)

    @Serializable
    class Deserializer(
        private val id: Int,
        private val name: String,
        private val path: SkyhubPath,
    ) : AircraftMission.Deserializer {
        override fun deserialize(inputStream: InputStream): AircraftMission {
            // The rebuilt mission keeps the default flags, so hop, drop and transformations are
            // not carried over.
            return SkyhubMission(
                id,
                name,
                InputStreamReader(inputStream).use {
                    // Parses protobuf text format from the stream into a fresh Device_command
                    // builder.
                    VsmMessagesProto.Device_command.newBuilder().also { builder ->
                        TextFormat.merge(it, builder)
                    }.build()
                },
                path,
            )
        }
    }

    override fun writeTo(lazyOutput: (AircraftMission.Format) -> OutputStream) {
        // Closing the writer also closes the stream, and data.toString() gives the protobuf text
        // format that Deserializer reads back.
        lazyOutput(format).use {
            OutputStreamWriter(it).use { writer ->
                writer.write(data.toString())
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // containsHopAction, containsDropAction and transformations are ignored, so missions that
        // differ only in those are equal.
        if (javaClass != other?.javaClass) return false

        other as SkyhubMission

        if (id != other.id) return false
        if (name != other.name) return false
        if (data != other.data) return false
        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + path.hashCode()
        return result
    }

    companion object {
        /**
         * Walks the subcommands in order with one pending builder. A SpeedChange sets the pending
         * builder's speed, and a Move sets its location, emits it and starts a new builder. For
         * example, Speed(3,4), Move A, Move B gives A at speed 5 and B built without a speed call.
         * A trailing SpeedChange produces nothing.
         */
        private fun parseSubcommands(
            subcommands: List<Command>
        ): List<SkyhubPath.Waypoint> {
            var pathBuilder = SkyhubPath.Waypoint.Builder()

            return subcommands
                .filter { 
                    it is UploadSubcommand.Move || it is UploadSubcommand.SpeedChange 
                }
                .mapNotNull { command ->
                    var path: SkyhubPath.Waypoint? = null

                    when (command) {
                        is UploadSubcommand.Move -> {
                            pathBuilder.location(
                                Location.fromRadians(
                                    lat = requireNotNull(command.latitude.value),
                                    lon = requireNotNull(command.longitude.value),
                                    alt = Altitude(requireNotNull(command.altitudeAmsl.value), ReferenceSystem.WGS84)
                                )
                            )

                            path = pathBuilder.build()

                            pathBuilder = SkyhubPath.Waypoint.Builder()
                        }
                        is UploadSubcommand.SpeedChange -> {
                            // The speed is applied to the next waypoint built
                            pathBuilder.speed(
                                hypot(
                                    x = checkNotNull(command.groundSpeed.value),
                                    y = checkNotNull(command.verticalSpeed.value)
                                )
                            )
                        }
                    }

                    // This is null for a SpeedChange, so mapNotNull drops it.
                    path
                }
        }
    }
}
