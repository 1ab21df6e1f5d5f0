/*
 * Wraps a DJI waypoint V2 mission and its action list as a generic aircraft mission, together with
 * metadata that is kept outside the JSON: id, name, altitude origin, takeoff altitude, action map
 * and transformations. At construction the waypoints are turned into a path of WGS84 locations.
 * writeTo stores only the mission and the actions, as pretty-printed Gson JSON. The Deserializer
 * keeps the remaining metadata, so reading that JSON back builds an equivalent mission.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.google.gson.GsonBuilder
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.Path
import com.dalrevo.facade.vehicle.route.Transformation
import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.common.mission.waypointv2.WaypointV2
import dji.common.mission.waypointv2.WaypointV2Mission
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import kotlinx.serialization.Serializable

/**
 * Mapper between DJI waypoint mission
 * and companion universal mission API
 */
class M300Mission private constructor(
    override val id: Int,
    override val name: String,
    val djiMission: WaypointV2Mission,
    val actions: List<WaypointV2Action>,
    val altitudeOrigin: Double,
    val takeoffAltitude: Double?,
    val actionsMap: Map<Int, Int>,
    override val transformations: Set<Transformation>,
) : AircraftMission {

    /**
     * Computed once in the initializer. The constructor properties it reads, djiMission and
     * altitudeOrigin, are already set by then.
     */
    override val path: Path = buildPathFromWaypointList(djiMission.waypointList)

    override val format: AircraftMission.Format = AircraftMission.Format.DjiWaypointMissionV2Json

    /**
     * Copies every field that the JSON does not hold, so that deserialize can restore them.
     */
    override val deserializer: AircraftMission.Deserializer =
        Deserializer(id, name, altitudeOrigin, takeoffAltitude, actionsMap, transformations)

    /**
     * The stream is requested only after the JSON string is built, and it is requested with this
     * mission's format. Closing the writer also closes the stream.
     */
    override fun writeTo(lazyOutput: (AircraftMission.Format) -> OutputStream) {
        val gson = GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .create()
        val json = gson.toJson(JsonRepresentation(djiMission, actions))
        lazyOutput(format).use {
            OutputStreamWriter(it).use { writer ->
                writer.write(json)
            }
        }
    }

    /**
     * Drops every waypoint flagged as using the maximum flight speed. Altitudes are shifted by the
     * origin: an origin of 120.0 and a waypoint altitude of 30.0 give 150.0 in WGS84.
     */
    private fun buildPathFromWaypointList(wps: List<WaypointV2>) : Path {
        return Path(
            wps
                .filter { w -> !w.isUsingWaypointMaxFlightSpeed }
                .map { w ->
                    Location.fromDegrees(
                        w.coordinate.latitude,
                        w.coordinate.longitude,
                        Altitude(altitudeOrigin + w.altitude, ReferenceSystem.WGS84),
                    )
                }
        )
    }

    companion object {
        /**
         * The constructor is private, so outside this class only this internal factory and the
         * Deserializer create instances.
         */
        internal fun create(
            id: Int,
            name: String,
            djiMission: WaypointV2Mission,
            actions: List<WaypointV2Action>,
            altitudeOrigin: Double,
            takeoffAltitude: Double?,
            actionsMap: Map<Int, Int>,
            transformations: Set<Transformation>,
        ) = M300Mission(id, name, djiMission, actions, altitudeOrigin, takeoffAltitude, actionsMap, transformations)

        fun newBuilder(): AircraftMission.Builder = M300MissionBuilder()
    }

    /**
     * Json mission custom representation
     */
    private class JsonRepresentation(
        val mission: WaypointV2Mission,
        val actions: List<WaypointV2Action>,
    )

    /**
     * Marked for kotlinx.serialization so these metadata fields can be encoded on their own, apart
     * from the Gson mission JSON.
     */
    @Serializable
    class Deserializer(
        private val id: Int,
        private val name: String,
        private val altitudeOrigin: Double,
        private val takeoffAltitude: Double?,
        private val actionsMap: Map<Int, Int>,
        private val transformations: Set<Transformation>,
    ) : AircraftMission.Deserializer {

        override fun deserialize(inputStream: InputStream): AircraftMission {
            val gson = GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting()
                .create()
            // Gson maps the JSON onto JsonRepresentation, so the field names mission and actions
            // must match what writeTo produced. The builder options only affect output.
            val json = InputStreamReader(inputStream).use { reader ->
                gson.fromJson(reader, JsonRepresentation::class.java)
            }
            // The path is not read from the JSON. It is rebuilt by the constructor from the
            // decoded waypoints.
            return M300Mission(
                id,
                name,
                json.mission,
                json.actions,
                altitudeOrigin,
                takeoffAltitude,
                actionsMap,
                transformations,
            )
        }
    }
}
