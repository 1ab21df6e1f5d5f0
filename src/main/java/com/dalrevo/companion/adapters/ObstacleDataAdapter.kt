/*
 * Turns a per-index array of obstacle distances into runs of equal consecutive values. Each run
 * becomes a HorizontalObstacleData holding its index range and the raw value divided by 1000.
 */
package com.dalrevo.companion.adapters

import com.dalrevo.companion.widgets.obstacle.HorizontalObstacleData
import kotlin.UShortArray

internal object ObstacleDataAdapter {
    fun toHorizontalObstacleData(obstacleData: UShortArray): List<HorizontalObstacleData> {
        if (obstacleData.isEmpty())
            return listOf()
        val horizontalObstacleData: MutableList<HorizontalObstacleData> = mutableListOf()
        var valueStartIndex = 0
        var previous = obstacleData[0]
        // Walks one step past the end so the last run is closed when the index wraps to 0
        for (index in 1..obstacleData.size) {
            obstacleData[index % obstacleData.size].let {
                // The second test forces one last run at index == size, so a final run that equals
                // the first value is not merged across the wrap.
                if (it != previous || index % obstacleData.size == 0) {
                    // Example: [5,5,7] yields 0..1 at distance 0.005, then 2..2 at distance 0.007.
                    val valueEndIndex = if (index - 1 >= obstacleData.size) 359 else index - 1
                    horizontalObstacleData += HorizontalObstacleData(
                        angleRange = valueStartIndex..valueEndIndex,
                        distance = previous.toFloat() / 1000f
                    )
                    valueStartIndex = index % obstacleData.size
                    previous = it
                }
            }
        }
        return horizontalObstacleData
    }
}
