/*
 * Checks live stream URLs: only rtmp or rtmps followed by non-whitespace characters passes.
 */
package com.dalrevo.companion.utils

class LiveStreamSettingsValidator {

    companion object {
        private val validRtmpUrlRegex: Regex =
            Regex("^rtmps?://\\S+$")

        // An empty URL counts as valid
        fun isValidRtmpUrl(url: String?) =
            url.isNullOrEmpty() || validRtmpUrlRegex.matches(url)
    }
}
