/*
 * Extension functions on AircraftState that store and load a mission and an altitude origin
 * location under string keys, encoding them with a ProtoBuf instance injected through Koin. A
 * mission is first written to its own bytes, then wrapped with its deserializer in MissionData.
 * Reading decodes MissionData and passes its bytes to that deserializer.
 */
package com.dalrevo.facade.vehicle.route

import com.dalrevo.persist_state.AircraftState
import com.dalrevo.vsm.telemetry.known.LatLon
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.io.readBytes
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import org.koin.java.KoinJavaComponent

fun AircraftState.writeMission(key: String, mission: AircraftMission) {
    // The delegate resolves ProtoBuf lazily, on first access.
    val protobuf by KoinJavaComponent.inject<ProtoBuf>(ProtoBuf::class.java)
    val stream = ByteArrayOutputStream()
    mission.writeTo { stream }
    // Bundling the deserializer lets readMission rebuild the mission without knowing its concrete
    // type.
    val missionData = MissionData(
        stream.toByteArray(),
        mission.deserializer
    )
    put(key) {
        it.write(protobuf.encodeToByteArray(missionData))
    }
}

fun AircraftState.readMission(key: String): AircraftMission? {
    val protobuf by KoinJavaComponent.inject<ProtoBuf>(ProtoBuf::class.java)
    // If read does not run the block, this stays null and the function returns null.
    var missionData: MissionData? = null
    read(key) {
        missionData = protobuf.decodeFromByteArray<MissionData>(it.readBytes())
    }
    return missionData?.let { data ->
        data.deserializer.deserialize(ByteArrayInputStream(data.mission))
    }
}

fun AircraftState.readAltitudeOriginLocation(key: String): LatLon? {
    val protobuf by KoinJavaComponent.inject<ProtoBuf>(ProtoBuf::class.java)
    var location: AltitudeOriginLocation? = null
    read(key) {
        location = protobuf.decodeFromByteArray<AltitudeOriginLocation>(it.readBytes())
    }
    // Maps the stored lat and lon fields back to a LatLon.
    return location?.run { LatLon(lat, lon) }
}

fun AircraftState.writeAltitudeOriginLocation(key: String, location: LatLon) {
    val protobuf by KoinJavaComponent.inject<ProtoBuf>(ProtoBuf::class.java)
    put(key) {
        val locationData = AltitudeOriginLocation(
            lat = location.latitude,
            lon = location.longitude
        )
        it.write(protobuf.encodeToByteArray(locationData))
    }
}
