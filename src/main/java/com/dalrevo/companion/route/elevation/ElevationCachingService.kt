/*
 * Stores elevation source metadata and elevation tiles as files under diskCachePath, each at a
 * relative path given by the caller. Metadata is written and read as JSON with kotlinx
 * serialization. Tiles arrive gzip-compressed, are saved decompressed, and tileCodec parses them
 * back into rows of floats. Both put methods overwrite any existing file, and both get methods
 * return null for a missing or unreadable file, so callers can treat null as a cache miss.
 */
package com.dalrevo.companion.route.elevation

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ElevationCachingService(
    private val diskCachePath: File
) {
    companion object {
        val log: Logger = LoggerFactory.getLogger(ElevationCachingService::class.java)
    }

    /**
     * Used only by getTileFromDiskCache, so it must be able to read the decompressed bytes that
     * putEncodedTileToDiskCache writes.
     */
    private val tileCodec = GeoServerTileCodec()

    @Throws(IOException::class)
    fun putMetaToDiskCache(metaPath: String, meta: ElevationSourceMetadata?) {
        val file = File(diskCachePath, metaPath)
        val parent: File? = file.parentFile
        // Failures to create directories or files are only logged; a missing parent directory then
        // shows up as an IOException from createNewFile or from opening the stream.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            log.warn("Parent directories for elevation data not created. Parent path: {}", parent.absolutePath)
        }
        // Delete file if it exists
        if (file.exists() && !file.delete()) {
            log.debug("Existing cache file not deleted. File: {}", file.absolutePath)
        }
        if (!file.createNewFile()) {
            log.debug("File not created, cause it is exists already. File: {}", file.absolutePath)
        }
        // A null meta is written as JSON null, which getMetaFromDiskCache then fails to decode as
        // ElevationSourceMetadata and reports as null.
        file.outputStream().use { os ->
            @OptIn(ExperimentalSerializationApi::class)
            Json.encodeToStream(meta, os)
        }
    }

    @Throws(IOException::class)
    fun getMetaFromDiskCache(metaPath: String): ElevationSourceMetadata? {
        val file = File(diskCachePath, metaPath)

        if (!file.exists()) {
            return null
        }
        // Any failure, including malformed JSON, is logged and returned as null; the unreadable
        // file is not deleted.
        return try {
            file
                .inputStream()
                .use { `is` ->
                    @OptIn(ExperimentalSerializationApi::class)
                    Json.decodeFromStream<ElevationSourceMetadata>(`is`)
                }
        } catch (ex: Throwable) {
            log.error("Cannot read elevation tile metadata", ex)
            null
        }
    }

    /**
     * If encodedTile is not valid gzip, the IOException is thrown after the target file has
     * already been opened, which leaves an empty file behind.
     */
    @Throws(IOException::class)
    fun putEncodedTileToDiskCache(tilePath: String, encodedTile: ByteArray) {
        val file = File(diskCachePath, tilePath)
        val parent = file.parentFile
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            log.debug("Parent directories for elevation data not created. Parent path: {}", parent.absolutePath)
        }
        if (file.exists() && !file.delete()) {
            log.debug("Existing cache file not deleted. File: {}", file.absolutePath)
        }
        if (!file.createNewFile()) {
            log.debug("File not created, cause it is exists already. File: {}", file.absolutePath)
        }
        // The tile is stored decompressed
        BufferedOutputStream(FileOutputStream(file)).use { bos ->
            GZIPInputStream(encodedTile.inputStream()).use { `is` ->
                @Suppress("NAME_SHADOWING")
                var b: Int
                // 100 shl 10 = 102400 bytes, a 100 KiB copy buffer.
                val buf = ByteArray(100 shl 10)
                while ((`is`.read(buf).also { b = it }) != -1) {
                    bos.write(buf, 0, b)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun getTileFromDiskCache(tilePath: String): Array<FloatArray>? {
        val file = File(diskCachePath, tilePath)
        return if (file.exists()) {
            BufferedInputStream(FileInputStream(file)).use { `is` ->
                try {
                    tileCodec.readTile(`is`)
                } catch (ioe: IOException) {
                    log.warn("Cannot read tile from file {}", file)
                    file.let {
                        if (!it.delete()) {
                            log.debug("Tile file not deleted. File: {}", it.absolutePath)
                        }
                    }
                    null
                }
            }
        } else {
            null
        }
    }
}
