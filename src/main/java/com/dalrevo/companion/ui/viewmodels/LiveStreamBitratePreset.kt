package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.stream.LiveStream
import kotlin.math.abs

/**
 * The fixed bitrate tiers, in Mbps. `null` means
 * [LiveStream.Bitrate.Auto]; the rest map to [LiveStream.Bitrate.Manual].
 */
enum class LiveStreamBitratePreset(val mbps: Int?) {
    AUTO(null),
    MBPS_2(2),
    MBPS_4(4),
    MBPS_8(8),
    MBPS_16(16);

    fun toBitrate(): LiveStream.Bitrate =
        if (mbps == null) LiveStream.Bitrate.Auto
        else LiveStream.Bitrate.Manual(mbps.toDouble())

    companion object {

        // A null input gives null, not AUTO. A manual value snaps to the closest fixed tier: 5.0
        // gives MBPS_4, and on a tie minBy keeps the earlier entry, so 6.0 gives MBPS_4.
        fun of(bitrate: LiveStream.Bitrate?): LiveStreamBitratePreset? = when (bitrate) {
            null -> null
            LiveStream.Bitrate.Auto -> AUTO
            is LiveStream.Bitrate.Manual -> nearest(bitrate.value)
        }

        /** Closest fixed tier to an arbitrary Mbps value. */
        private fun nearest(mbps: Double): LiveStreamBitratePreset =
            entries
                .filter { it.mbps != null }
                .minBy { abs(it.mbps!! - mbps) }
    }
}
