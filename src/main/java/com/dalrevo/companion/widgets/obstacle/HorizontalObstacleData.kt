/*
 * Pairs an inclusive angle range in degrees with a float distance, plus one shared constant.
 */
package com.dalrevo.companion.widgets.obstacle

import kotlin.ranges.IntRange

data class HorizontalObstacleData(
    /**
     * angle range in degrees
     */
    val angleRange: IntRange,
    val distance: Float,
) {
    companion object {
        const val OUT_OF_RANGE = 60F
    }
}
