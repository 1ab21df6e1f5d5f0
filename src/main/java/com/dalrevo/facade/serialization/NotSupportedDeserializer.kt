/*
 * Implements the mission deserializer contract by always failing, without reading the stream.
 */
package com.dalrevo.facade.serialization

import com.dalrevo.facade.vehicle.route.AircraftMission
import java.io.InputStream
import kotlinx.serialization.Serializable

@Serializable
internal class NotSupportedDeserializer : AircraftMission.Deserializer {
    override fun deserialize(inputStream: InputStream): AircraftMission {
        // error throws IllegalStateException, so callers get no mission.
        error("The operation is not supported.")
    }
}
