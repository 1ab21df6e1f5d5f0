/*
 * Builds the proto data the HCI tests load into HciServerStub: one mission, two routes on
 * different platforms, the processed segments of the M300 route, and an elevation source with
 * gzipped flat tiles. Points are written in degrees and converted by rad, since the protos take
 * radians. tileOf computes a point's Web Mercator tile, so the elevation source and the tests
 * agree on which tile lies under the routes. station() assembles a started server from these
 * values, and the tests read their expected counts, distances and names straight from them.
 */
package ucs.stub.hci

import com.dalrevo.ucs.proto.DomainProto.Action
import com.dalrevo.ucs.proto.DomainProto.AltitudeFrame
import com.dalrevo.ucs.proto.DomainProto.CameraSeries
import com.dalrevo.ucs.proto.DomainProto.ElevationData
import com.dalrevo.ucs.proto.DomainProto.ElevationSourceMetadata
import com.dalrevo.ucs.proto.DomainProto.FailsafeAction
import com.dalrevo.ucs.proto.DomainProto.Landing
import com.dalrevo.ucs.proto.DomainProto.Mission
import com.dalrevo.ucs.proto.DomainProto.Platform
import com.dalrevo.ucs.proto.DomainProto.Route
import com.dalrevo.ucs.proto.DomainProto.RouteAttributes
import com.dalrevo.ucs.proto.DomainProto.SpeedChange
import com.dalrevo.ucs.proto.DomainProto.Takeoff
import com.dalrevo.ucs.proto.DomainProto.Tile
import com.dalrevo.ucs.proto.DomainProto.VehicleProfile
import com.dalrevo.ucs.proto.DomainProto.Waypoint
import com.google.protobuf.ByteString
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.GZIPOutputStream
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sin

/**
 * Station data for tests: mission 10 with an M300 route (11) and a Mavic 3E route (12) over
 * 56.95N 24.10E, and one elevation source whose tile under the routes is 120 m high.
 */
object StationFixtures {
    /**
     * The login the station accepts by default, which the facade helper sends.
     */
    const val USER = "operator"
    const val PASSWORD = "secret"
    const val MISSION_ID = 10
    const val M300_ROUTE_ID = 11
    const val MAVIC_ROUTE_ID = 12
    /**
     * The tile pyramid level used by tileOf and stated in the elevation metadata: 2^12 = 4096
     * tiles per axis.
     */
    const val ELEVATION_LEVEL = 12
    /**
     * Ground height written into each waypoint and into every tile sample.
     */
    const val GROUND_ELEVATION = 120.0

    /** Waypoints in degrees: north 111 m, then east 122 m. */
    val waypoints = listOf(56.9500 to 24.1000, 56.9510 to 24.1000, 56.9510 to 24.1020)

    /**
     * The protos take radians, while the fixtures are written in degrees.
     */
    fun rad(degrees: Double) = Math.toRadians(degrees)

    /**
     * Each waypoint flies at 180 m above WGS84 over ground at 120 m; only the altitude frame
     * varies.
     */
    fun waypoint(lat: Double, lon: Double, frame: AltitudeFrame = AltitudeFrame.AF_WGS84): Action =
        Action.newBuilder().setWaypoint(
            Waypoint.newBuilder()
                .setLatitude(rad(lat)).setLongitude(rad(lon))
                .setWgs84Altitude(180.0).setElevation(GROUND_ELEVATION)
                .setAltitudeFrame(frame)
        ).build()

    /**
     * A speed change made of a ground speed and a rate of climb; the tests' time estimates use the
     * ground speed.
     */
    fun speed(ground: Double, climb: Double): Action =
        Action.newBuilder().setSpeedChange(SpeedChange.newBuilder().setGroundSpeed(ground).setRateOfClimb(climb)).build()

    /**
     * Failsafe and altitude settings that open each route's first segment.
     */
    val routeAttributes: Action = Action.newBuilder().setRouteAttributes(
        RouteAttributes.newBuilder()
            .setRcLostAction(FailsafeAction.FA_GO_HOME)
            .setGpsLostAction(FailsafeAction.FA_LAND)
            .setLowBatteryAction(FailsafeAction.FA_LAND)
            .setTakeoffAltitude(10.0)
            .setSafeAltitude(50.0)
    ).build()

    /** Segments of the M300 route as the station processes it: the first waypoint comes before any speed change. */
    val m300Segments: List<List<Action>> = listOf(
        listOf(
            routeAttributes,
            Action.newBuilder().setTakeoff(Takeoff.getDefaultInstance()).build(),
            waypoint(waypoints[0].first, waypoints[0].second),
            speed(5.0, 2.0),
            Action.newBuilder().setCameraSeriesByDistance(
                CameraSeries.newBuilder().setInterval(20.0).setStartDelay(1.0).setShotsNumber(5)
            ).build(),
            waypoint(waypoints[1].first, waypoints[1].second, AltitudeFrame.AF_RANGEFINDER),
        ),
        listOf(
            speed(8.0, 3.0),
            waypoint(waypoints[2].first, waypoints[2].second),
            Action.newBuilder().setLanding(Landing.newBuilder().setRateOfDescent(1.5)).build(),
        ),
    )

    /**
     * Creation time and modification id are fixed per id; the platform code in the vehicle profile
     * is what getRoutes filters on.
     */
    fun route(id: Int, name: String, platform: String): Route =
        Route.newBuilder()
            .setId(id)
            .setName(name)
            .setCreationTime(1_700_000_000_000L)
            .setVehicleProfile(VehicleProfile.newBuilder().setPlatform(Platform.newBuilder().setCode(platform)))
            .setModificationUuid("rev-$id")
            .setInitialSpeed(5.0)
            .setTakeoffHeight(2.0)
            .build()

    /**
     * Built without routes; addMission in station() attaches them.
     */
    val mission: Mission = Mission.newBuilder()
        .setId(MISSION_ID)
        .setName("Quarry survey")
        .setCreationTime(1_690_000_000_000L)
        .build()

    /** Web Mercator tile (x, y) of a point in degrees at [ELEVATION_LEVEL]. */
    fun tileOf(lat: Double, lon: Double): Pair<Int, Int> {
        // 1 shl 12 = 4096 tiles along each axis.
        val size = 1 shl ELEVATION_LEVEL
        // Maps longitude from −π..π onto 0..1; for 24.1°, (204.1 / 360) × 4096 ≈ 2322.2, so x =
        // 2322.
        val x = (rad(lon) + PI) / (2 * PI)
        // Mercator y measured from the top, so northern latitudes give values below 0.5 and the
        // equator gives exactly 0.5.
        val y = 0.5 - ln((1 + sin(rad(lat))) / (1 - sin(rad(lat)))) / (4 * PI)
        // Flooring picks the tile that contains the point rather than the nearest tile corner.
        return floor(x * size).toInt() to floor(y * size).toInt()
    }

    /** A gzipped 3x3 tile of the station's tile format, every sample at [GROUND_ELEVATION]. */
    fun flatTile(): ByteArray {
        // The header fields are written big-endian by DataOutputStream, followed by the sample
        // grid.
        val raw = ByteArrayOutputStream()
        DataOutputStream(raw).use { out ->
            out.writeByte(1) // format version
            out.write(byteArrayOf(0, 0, 0)) // flags
            out.writeInt(3)
            out.writeInt(3)
            out.writeInt(0) // zero elevation offset
            out.writeFloat(0.1f) // resolution
            // Nine samples of 120 × 10 = 1200 fill the 3×3 grid; scaled by the 0.1 resolution they
            // come back as 120 m.
            repeat(9) { out.writeShort((GROUND_ELEVATION * 10).toInt()) }
        }
        val zipped = ByteArrayOutputStream()
        // Closing the gzip stream through use writes its trailer before the bytes are taken.
        GZIPOutputStream(zipped).use { it.write(raw.toByteArray()) }
        return zipped.toByteArray()
    }

    /** The tile under the routes and one 20 tiles east of them. */
    val elevation: ElevationData
        get() {
            // The getter builds the data anew on each access; both tiles share row y, and the
            // second lies at x + 20, far outside the test's box.
            val (x, y) = tileOf(waypoints[0].first, waypoints[0].second)
            return ElevationData.newBuilder()
                .setGeoServerUri("http://127.0.0.1/geoserver")
                .setMetadata(ElevationSourceMetadata.newBuilder().setAccess("srtm").setPyramidBaseLevel(ELEVATION_LEVEL).setVersion(3))
                .addTiles(Tile.newBuilder().setEasting(x).setNorthing(y).setData(ByteString.copyFrom(flatTile())))
                .addTiles(Tile.newBuilder().setEasting(x + 20).setNorthing(y).setData(ByteString.copyFrom(flatTile())))
                .build()
        }

    /**
     * A started station holding the mission, both routes and the elevation source, on [port]
     * (ephemeral unless given) with the login [user]/[password].
     */
    fun station(user: String = USER, password: String = PASSWORD, port: Int = 0) = HciServerStub(user, password, port).apply {
        // The Mavic route has a single segment of four actions, while the M300 route uses the
        // two-segment list above.
        addMission(
            mission,
            listOf(
                HciServerStub.StationRoute(route(M300_ROUTE_ID, "Quarry M300", "DjiMatrice300RTK"), m300Segments),
                HciServerStub.StationRoute(
                    route(MAVIC_ROUTE_ID, "Quarry Mavic", "DjiMavic3Enterprise"),
                    listOf(listOf(routeAttributes, speed(6.0, 2.0), waypoint(56.95, 24.10), waypoint(56.951, 24.10)))
                ),
            )
        )
        addElevation(elevation)
        // Started only after the mission and elevation data are in, so the first request already
        // finds them.
        start()
    }
}
