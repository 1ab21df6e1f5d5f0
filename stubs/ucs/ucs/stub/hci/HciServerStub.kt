// Stands in for the ground-control station's HCI server (the station's port 3334): a plain
// loopback server that answers the app's HCI client from the missions, routes, profiles and
// elevation tiles a run or test hands it. The licence request is always answered with the free
// edition.
package ucs.stub.hci

import com.dalrevo.ucs.client.HciFraming
import com.dalrevo.ucs.client.UcsException
import com.dalrevo.ucs.proto.DomainProto.Action
import com.dalrevo.ucs.proto.DomainProto.DomainObjectWrapper
import com.dalrevo.ucs.proto.DomainProto.ElevationData
import com.dalrevo.ucs.proto.DomainProto.Mission
import com.dalrevo.ucs.proto.DomainProto.PayloadProfile
import com.dalrevo.ucs.proto.DomainProto.ProcessedRoute
import com.dalrevo.ucs.proto.DomainProto.ProcessedSegment
import com.dalrevo.ucs.proto.DomainProto.Route
import com.dalrevo.ucs.proto.DomainProto.User
import com.dalrevo.ucs.proto.DomainProto.VehicleProfile
import com.dalrevo.ucs.proto.MessagesProto.AuthorizeHciRequest
import com.dalrevo.ucs.proto.MessagesProto.AuthorizeHciResponse
import com.dalrevo.ucs.proto.MessagesProto.CancelOperationRequest
import com.dalrevo.ucs.proto.MessagesProto.CancelOperationResponse
import com.dalrevo.ucs.proto.MessagesProto.GetElevationTilesV2Request
import com.dalrevo.ucs.proto.MessagesProto.GetElevationTilesV2Response
import com.dalrevo.ucs.proto.MessagesProto.GetLicenseRequest
import com.dalrevo.ucs.proto.MessagesProto.GetLicenseResponse
import com.dalrevo.ucs.proto.MessagesProto.GetObjectListRequest
import com.dalrevo.ucs.proto.MessagesProto.GetObjectListResponse
import com.dalrevo.ucs.proto.MessagesProto.GetObjectRequest
import com.dalrevo.ucs.proto.MessagesProto.GetObjectResponse
import com.dalrevo.ucs.proto.MessagesProto.GetRouteListRequest
import com.dalrevo.ucs.proto.MessagesProto.GetRouteListResponse
import com.dalrevo.ucs.proto.MessagesProto.HciEnvelope
import com.dalrevo.ucs.proto.MessagesProto.HciError
import com.dalrevo.ucs.proto.MessagesProto.LicensePermissions
import com.dalrevo.ucs.proto.MessagesProto.LoginRequest
import com.dalrevo.ucs.proto.MessagesProto.LoginResponse
import com.dalrevo.ucs.proto.MessagesProto.ProcessRouteRequest
import com.dalrevo.ucs.proto.MessagesProto.ProcessRouteResponse
import com.dalrevo.ucs.proto.MessagesProto.RouteTransferredRequest
import com.dalrevo.ucs.proto.MessagesProto.RouteTransferredResponse
import com.google.protobuf.Message
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The station's HCI side on 127.0.0.1 at [port] (ephemeral unless given): one thread per
 * connection, each connection authorised and logged in with [userName]/[password] before it may
 * ask anything else.
 */
class HciServerStub(
    private val userName: String,
    private val password: String,
    port: Int = 0,
) : Closeable {

    /**
     * A route as the station keeps it: the route and, per segment, the actions its processing
     * gives.
     */
    class StationRoute(val route: Route, val segmentActions: List<List<Action>>)

    private val serverSocket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val connections = CopyOnWriteArrayList<Socket>()
    private val nextClientId = AtomicInteger()

    private val missions = ConcurrentHashMap<Int, Mission>()
    private val routes = ConcurrentHashMap<Int, StationRoute>()
    private val vehicleProfiles = CopyOnWriteArrayList<VehicleProfile>()
    private val payloadProfiles = ConcurrentHashMap<Int, PayloadProfile>()
    private val elevation = CopyOnWriteArrayList<ElevationData>()

    /** Ids of the routes whose transfer to a vehicle was reported, in the order reported. */
    val transferredRoutes: MutableList<Int> = CopyOnWriteArrayList()

    val port: Int get() = serverSocket.localPort

    fun start(): HciServerStub {
        thread(name = "hci-stub-accept", isDaemon = true) {
            while (!serverSocket.isClosed) {
                val socket = try {
                    serverSocket.accept()
                } catch (_: IOException) {
                    break
                }
                connections += socket
                thread(name = "hci-stub-connection", isDaemon = true) { serve(socket) }
            }
        }
        return this
    }

    /** Adds [mission] with [missionRoutes]; each route refers to the mission by its id. */
    fun addMission(mission: Mission, missionRoutes: List<StationRoute>) {
        val missionStub = Mission.newBuilder().setId(mission.id).build()
        val attached = missionRoutes.map {
            StationRoute(it.route.toBuilder().setMission(missionStub).build(), it.segmentActions)
        }
        attached.forEach { routes[it.route.id] = it }
        missions[mission.id] = mission.toBuilder().clearRoutes().addAllRoutes(attached.map { it.route }).build()
    }

    fun addVehicleProfile(profile: VehicleProfile) {
        vehicleProfiles += profile
    }

    fun addPayloadProfile(profile: PayloadProfile) {
        payloadProfiles[profile.id] = profile
    }

    /** Elevation of one source; the tiles are indexed at the metadata's pyramid base level. */
    fun addElevation(data: ElevationData) {
        elevation += data
    }

    override fun close() {
        serverSocket.close()
        connections.forEach { it.close() }
    }

    private class Connection {
        var clientId: Int? = null
        var loggedIn = false
    }

    private fun serve(socket: Socket) {
        val connection = Connection()
        socket.use {
            val input = DataInputStream(socket.getInputStream().buffered())
            val output = DataOutputStream(socket.getOutputStream().buffered())
            try {
                while (true) {
                    val request = HciFraming.read(input) ?: break
                    val response = try {
                        HciFraming.wrap(request.requestId, answer(connection, HciFraming.unwrap(request)))
                    } catch (e: UcsException) {
                        HciEnvelope.newBuilder()
                            .setRequestId(request.requestId)
                            .setError(HciError.newBuilder().setCode(e.errorCode).setMessage(e.message ?: ""))
                            .build()
                    }
                    HciFraming.write(output, response)
                }
            } catch (_: IOException) {
                // The client went away.
            } finally {
                connections -= socket
            }
        }
    }

    private fun answer(connection: Connection, request: Message): Message {
        when (request) {
            is AuthorizeHciRequest -> {
                val clientId = nextClientId.incrementAndGet()
                connection.clientId = clientId
                return AuthorizeHciResponse.newBuilder().setClientId(clientId).build()
            }
            is LoginRequest -> {
                checkClient(connection, request.clientId)
                connection.loggedIn = request.userLogin == userName && request.userPassword == password
                val response = LoginResponse.newBuilder()
                if (connection.loggedIn) response.setUser(User.getDefaultInstance())
                return response.build()
            }
            // A request runs to its end before the next one is read, so there is nothing left to cancel.
            is CancelOperationRequest -> return CancelOperationResponse.getDefaultInstance()
        }
        if (!connection.loggedIn) throw UcsException("Not logged in.")

        return when (request) {
            is GetLicenseRequest -> GetLicenseResponse.newBuilder()
                .setLicensePermissions(LicensePermissions.newBuilder().setLicenseName(FREE_EDITION))
                .build()
            is GetObjectListRequest -> GetObjectListResponse.newBuilder()
                .addAllObjects(objectsOf(request.objectType))
                .build()
            is GetObjectRequest -> GetObjectResponse.newBuilder()
                .setObject(objectOf(request.objectType, request.objectId))
                .build()
            is GetRouteListRequest -> GetRouteListResponse.newBuilder()
                .addAllRoutes(routes.values.map { it.route }.filter { route ->
                    route.mission.id == request.filter.missionId &&
                        (request.filter.vehiclePlatformCodeCount == 0 ||
                            route.vehicleProfile.platform.code in request.filter.vehiclePlatformCodeList)
                }.sortedBy { it.id })
                .build()
            is ProcessRouteRequest -> ProcessRouteResponse.newBuilder()
                .setProcessedRoute(process(request.route))
                .build()
            is GetElevationTilesV2Request -> GetElevationTilesV2Response.newBuilder()
                .addAllData(elevation.map { it.within(request) })
                .build()
            is RouteTransferredRequest -> {
                if (!routes.containsKey(request.routeId)) throw UcsException("Route #${request.routeId} not found.")
                transferredRoutes += request.routeId
                RouteTransferredResponse.getDefaultInstance()
            }
            else -> throw UcsException("Unsupported request: ${request.descriptorForType.name}")
        }
    }

    private fun checkClient(connection: Connection, clientId: Int) {
        if (connection.clientId != clientId) throw UcsException("Client #$clientId is not authorised.")
    }

    private fun objectsOf(type: String): List<DomainObjectWrapper> = when (type) {
        Mission::class.java.simpleName -> missions.values.sortedBy { it.id }.map { wrap(it) }
        Route::class.java.simpleName -> routes.values.map { it.route }.sortedBy { it.id }.map { wrap(it) }
        VehicleProfile::class.java.simpleName -> vehicleProfiles.map { wrap(it) }
        PayloadProfile::class.java.simpleName -> payloadProfiles.values.sortedBy { it.id }.map { wrap(it) }
        else -> throw UcsException("Unknown object type: $type")
    }

    private fun objectOf(type: String, id: Int): DomainObjectWrapper {
        val found: Message? = when (type) {
            Mission::class.java.simpleName -> missions[id]
            Route::class.java.simpleName -> routes[id]?.route
            PayloadProfile::class.java.simpleName -> payloadProfiles[id]
            else -> throw UcsException("Unknown object type: $type")
        }
        return wrap(found ?: throw UcsException("$type #$id not found."))
    }

    private fun wrap(obj: Message): DomainObjectWrapper {
        val wrapper = DomainObjectWrapper.newBuilder()
        when (obj) {
            is Mission -> wrapper.setMission(obj)
            is Route -> wrapper.setRoute(obj)
            is VehicleProfile -> wrapper.setVehicleProfile(obj)
            is PayloadProfile -> wrapper.setPayloadProfile(obj)
        }
        return wrapper.build()
    }

    /**
     * The stored actions of each segment with the length of the path through its waypoints and the
     * time to fly it at the speed in force.
     */
    private fun process(route: Route): ProcessedRoute {
        val stored = routes[route.id] ?: throw UcsException("Route #${route.id} not found.")
        val processed = ProcessedRoute.newBuilder()
        var speed = route.initialSpeed
        var previous: Action? = null
        for (actions in stored.segmentActions) {
            var distance = 0.0
            var time = 0.0
            for (action in actions) {
                if (action.hasSpeedChange() && action.speedChange.groundSpeed > 0) {
                    speed = action.speedChange.groundSpeed
                }
                if (action.hasWaypoint()) {
                    previous?.let {
                        val leg = distance(it, action)
                        distance += leg
                        if (speed > 0) time += leg / speed
                    }
                    previous = action
                }
            }
            processed.addSegments(
                ProcessedSegment.newBuilder()
                    .addAllOptimizedActions(actions)
                    .setEstimatedDistance(distance)
                    .setEstimatedTime(time)
            )
        }
        return processed.build()
    }

    /** Great-circle distance in metres between two waypoint actions (radians). */
    private fun distance(from: Action, to: Action): Double {
        val a = from.waypoint
        val b = to.waypoint
        val h = sin((b.latitude - a.latitude) / 2).let { it * it } +
            cos(a.latitude) * cos(b.latitude) * sin((b.longitude - a.longitude) / 2).let { it * it }
        return 2 * EARTH_RADIUS * asin(sqrt(h))
    }

    /**
     * This source with only the tiles that meet the requested box (radians), indexed in Web
     * Mercator as x east from -180 and y south from the top.
     */
    private fun ElevationData.within(box: GetElevationTilesV2Request): ElevationData {
        val size = 1 shl metadata.pyramidBaseLevel
        val columns = tileOf(box.minLongitude, size, ::mercatorX)..tileOf(box.maxLongitude, size, ::mercatorX)
        val rows = tileOf(box.maxLatitude, size, ::mercatorY)..tileOf(box.minLatitude, size, ::mercatorY)
        return toBuilder()
            .clearTiles()
            .addAllTiles(tilesList.filter { it.easting in columns && it.northing in rows })
            .build()
    }

    private fun tileOf(angle: Double, size: Int, project: (Double) -> Double): Int =
        floor(project(angle) * size).toInt().coerceIn(0, size - 1)

    private fun mercatorX(longitude: Double): Double = (longitude + PI) / (2 * PI)

    private fun mercatorY(latitude: Double): Double =
        0.5 - ln((1.0 + sin(latitude)) / (1.0 - sin(latitude))) / (4 * PI)

    companion object {
        /** The licence name of the edition without an activated licence. */
        private const val FREE_EDITION = "Open"
        private const val EARTH_RADIUS = 6378137.0
    }
}
