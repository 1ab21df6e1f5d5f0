/*
 * Declares a closable live video stream controller. Callers start it with an RTMP configuration
 * and later stop it. The source camera, quality and bitrate are changed through suspend setters
 * and observed as StateFlows, alongside the connection status.
 */
package com.dalrevo.facade.stream

import com.dalrevo.facade.video.Camera
import kotlinx.coroutines.flow.StateFlow

interface LiveStream : AutoCloseable {

    data class Configuration(
        val rtmpUrl: String
    )

    enum class Quality { SD, HD, FULL_HD, ORIGINAL }

    sealed interface Status {
        data object Offline : Status
        data object Connecting : Status
        /**
         * Live and Reconnecting both carry the latest Metrics, while Error holds a message that
         * may be null.
         */
        data class Live(val metrics: Metrics) : Status
        data class Reconnecting(val metrics: Metrics) : Status
        data class Error(val message: String?) : Status
    }

    data class Metrics(
        val frameRate: Int,
        val videoBitrate: Double,
        val droppedPackets: Int,
        val roundTripTimeMs: Int
    )

    sealed interface Bitrate {
        data object Auto : Bitrate
        data class Manual(val value: Double) : Bitrate
    }

    val status: StateFlow<Status>
    val source: StateFlow<Camera.Index>
    val quality: StateFlow<Quality>
    val bitrate: StateFlow<Bitrate>

    suspend fun start(configuration: Configuration)
    suspend fun stop()

    suspend fun setSource(index: Camera.Index)
    suspend fun setQuality(quality: Quality)
    suspend fun setBitrate(bitrate: Bitrate)
}
