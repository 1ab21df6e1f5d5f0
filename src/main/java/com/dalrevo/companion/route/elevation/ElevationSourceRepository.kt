/*
 * Saves the whole list of elevation sources as JSON to sources.json in the given directory and
 * reads it back.
 */
package com.dalrevo.companion.route.elevation

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

class ElevationSourceRepository(elevationStorageDir: File) {

    private val sourcesFile = File(elevationStorageDir, SOURCES_FILE_NAME)

    fun saveAll(sources: List<ElevationSource>) {
        // Opening the output stream truncates any earlier file, so each save replaces the full
        // list.
        sourcesFile.outputStream().use {
            Json.Default.encodeToStream(sources, it)
        }
    }

    fun list(): List<ElevationSource> {
        // A missing file is an error here, not an empty list.
        if (!sourcesFile.exists()) {
            error("Cannot get sources. File $sourcesFile is missing")
        }
        return sourcesFile.inputStream().use {
            Json.Default.decodeFromStream<List<ElevationSource>>(it)
        }
    }

    companion object {
        private const val SOURCES_FILE_NAME = "sources.json"
    }
}
