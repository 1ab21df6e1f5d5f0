/*
 * Keeps a small map from uploaded mission ids to saved route mappings, stores it as JSON in a file
 * under the given root folder and publishes it through a StateFlow. The constructor reloads the
 * map from that file, and empties the file if it cannot be decoded. putMissionRoute changes the
 * map, rewrites the whole file and then publishes a copy. Reads come straight from the in-memory
 * map.
 */
package com.dalrevo.facade.vehicle.route

import com.selsadex.io.isEmpty
import com.selsadex.kotlin.serialization.UUIDSerializer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import org.slf4j.LoggerFactory
import java.io.File
import java.io.FileNotFoundException
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID

class RouteMappingService(rootStoragePath: File) {

    companion object {
        private const val MAPPING_FILE = "mission_route.json"
        private val log = LoggerFactory.getLogger(RouteMappingService::class.java)
    }

    /**
     * Holds at most 5 entries in access order, so each read or write moves an entry to the end.
     * Adding a sixth id drops the entry that was used least recently.
     */
    private val uploadedToSavedMap = Collections.synchronizedMap(ConstraintLinkedHashMap<Int, RouteMap>(5))
    private val storageFile = File(rootStoragePath, MAPPING_FILE)
    private val lock = Any()

    private val _mappings = MutableStateFlow<Map<Int, RouteMap>>(emptyMap())
    val mappings: StateFlow<Map<Int, RouteMap>> = _mappings.asStateFlow()

    init {
        if (!rootStoragePath.exists()) {
            rootStoragePath.mkdirs()
        }

        if (!storageFile.exists()) {
            storageFile.createNewFile()
        } else if (!storageFile.isEmpty()) {
            try {
                val deserialized: Map<Int, RouteMap> = storageFile.inputStream().use { stream ->
                    Json.decodeFromStream<Map<Int, RouteMap>>(
                        MapSerializer(Int.serializer(), RouteMap.serializer()),
                        stream
                    )
                }
                // Restored entries go through the same size limit as they are inserted.
                uploadedToSavedMap.putAll(deserialized)
                _mappings.value = deserialized.toMap()
            } catch (t: Throwable) {
                log.warn("Cannot restore route mapping. Clearing file")
                // Clear file
                storageFile.writeBytes(ByteArray(0))
            }
        }
    }

    @Throws(FileNotFoundException::class)
    @Synchronized
    fun putMissionRoute(missionId: Int, routeMap: RouteMap) {
        // This lock keeps the update, copy, write and publish together, so the file and the flow
        // get copies in the same order.
        synchronized(lock) {
            uploadedToSavedMap[missionId] = routeMap
            // Copying a synchronizedMap means iterating it, which needs the map's own monitor.
            val map = synchronized(uploadedToSavedMap) { uploadedToSavedMap.toMap() }
            saveMapToFile(map)
            // Publishes only after the write succeeds. If saving throws, the in-memory map has
            // changed already but the flow has not.
            _mappings.value = map
        }
    }

    fun getMap(uploadedId: Int): RouteMap? {
        // A hit counts as an access, so reading an entry protects it from being dropped next.
        return uploadedToSavedMap[uploadedId]
    }

    fun getRouteId(uploadedId: Int) = getMap(uploadedId)?.routeId

    @Throws(FileNotFoundException::class)
    @Synchronized
    private fun saveMapToFile(map: Map<Int, RouteMap>) {
        // Opening the stream truncates the file, so each save replaces the whole stored map.
        storageFile.outputStream().use { stream ->
            Json.encodeToStream(
                MapSerializer(
                    Int.serializer(),
                    RouteMap.serializer()
                ),
                map,
                stream
            )
        }
    }

    @Serializable
    data class RouteMap(
        val routeId: @Serializable(UUIDSerializer::class) UUID,
        // Waypoint index mapping UPLOADED -> SAVED
        val indexMap: IndexMap,
        // Progress mapping UPLOADED %-> SAVED %
        val progressMap: ProgressMap
    )

    private class ConstraintLinkedHashMap<K, V>(private val maxSize: Int)
        : LinkedHashMap<K, V>(maxSize, 0.75f, true) {

        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
            // Called after each insert. Returning true drops the eldest entry, so the size never
            // stays above maxSize.
            return this.size > maxSize
        }
    }
}
