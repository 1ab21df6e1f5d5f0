/*
 * Holds one snapshot of stream readings; null or empty means unknown.
 */
package com.dalrevo.companion.widgets.stream

data class LiveStreamMetrics(
    val bitrate: Float? = null,
    val fps: Int? = null,
    val droppedFrames: Int? = null,
    val networkBars: Int = 0,
    val quality: String = "",
)
