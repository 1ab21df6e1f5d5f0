/*
 * Pairs a raw audio resource id with its measured playback length.
 */
package com.dalrevo.companion.sound

import kotlin.time.Duration

data class SoundResource(
    val resId: Int,
    val duration: Duration,
)
