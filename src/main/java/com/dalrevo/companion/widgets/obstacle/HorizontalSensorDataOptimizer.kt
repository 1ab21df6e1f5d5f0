/*
 * Turns angular area readings into merged obstacles in four fixed passes: readings separated by
 * gaps of at most thresholdAngle degrees are grouped, obstacles whose start exactly meets the
 * previous end are dropped, each obstacle's readings take its most severe area type, and the
 * groups are flattened back into one list. Gaps are measured clockwise, adding 360 when a start
 * lies below the previous end.
 */
package com.dalrevo.companion.widgets.obstacle

object HorizontalSensorDataOptimizer {

    fun optimize(
        data: List<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData>,
        thresholdAngle: Int = 5
    ): List<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData> {
        return toObstacleAreaData(
            colorObstacles(
                removeSpaces(
                    groupObstacleData(data, thresholdAngle)
                )
            )
        )
    }

    private fun groupObstacleData(
        areaDatas: List<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData>,
        thresholdAngle: Int
    ): List<Obstacle> {
        if (areaDatas.isEmpty()) return emptyList()
        // Sorting by start angle puts neighbouring readings next to each other, and the empty
        // check above keeps first() from throwing.
        val data = areaDatas.sortedBy { it.horizontalObstacleData.angleRange.first }
        val minStartAngle = data.first().horizontalObstacleData.angleRange.first
        // Visits each reading exactly once, at positions (minStartAngle + k) % size for k from 0
        // up to size - 1.
        val head = ClockwiseIterator(data, minStartAngle).iterator()
        //grouping
        val groups = mutableListOf<MutableList<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData>>()
        var group = mutableListOf<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData>()
        var previousNode: ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData? =
            if (head.hasNext()) head.next() else null

        // The first reading opens a group, so every group is non-empty and previousNode is always
        // set inside the loop.
        previousNode?.let { group.add(it) }
        while (head.hasNext()) {
            val current: ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData = head.next()

            val prevEndAngle =
                previousNode!!.horizontalObstacleData.angleRange.last
            var curStartAngle = current.horizontalObstacleData.angleRange.first
            // wrap around the full circle
            if (curStartAngle < prevEndAngle) {
                curStartAngle += 360
            }
            if (curStartAngle - prevEndAngle > thresholdAngle) {
                groups.add(group)
                group = mutableListOf()
            }
            group.add(current)
            previousNode = current
        }
        if (group.isNotEmpty()) {
            groups.add(group)
        }
        // merge the last group into the first one when they touch across 0 degrees
        if (groups.size > 1) {
            val lastGroup = groups.last()
            val firstGroup = groups.first()
            val prevEndAngle = lastGroup.last().horizontalObstacleData.angleRange.last
            var curStartAngle = firstGroup.first().horizontalObstacleData.angleRange.first
            if (curStartAngle < prevEndAngle) {
                curStartAngle += 360
            }
            if (curStartAngle - prevEndAngle <= thresholdAngle) {
                // The last group's readings go first so that the merged obstacle runs clockwise.
                groups[0] = (lastGroup + firstGroup).toMutableList()
                groups.removeAt(groups.size - 1)
            }
        }

        return groups.map { list -> Obstacle(list) }
    }

    private fun removeSpaces(obstacleAreaData: List<Obstacle>): List<Obstacle> {
        val obstacles = mutableListOf<Obstacle>()
        val head = obstacleAreaData.iterator()
        if (!head.hasNext()) return obstacles
        var previousNode: Obstacle = head.next()

        obstacles.add(previousNode)
        while (head.hasNext()) {
            val current: Obstacle = head.next()

            val prevEndAngle =
                previousNode.data.last().horizontalObstacleData.angleRange.last
            var curStartAngle =
                current.data.first().horizontalObstacleData.angleRange.first
            if (curStartAngle < prevEndAngle) {
                curStartAngle += 360
            }
            // The gap is zero only when the start equals the previous end, so only exactly
            // touching obstacles are dropped.
            if (curStartAngle - prevEndAngle > 0) {
                obstacles.add(current)
            }
            // previousNode advances even past a dropped obstacle.
            previousNode = current
        }
        return obstacles
    }

    /**
     * One Alert reading makes the whole obstacle Alert; otherwise one Warning reading makes it
     * Warning; otherwise it is Safety.
     */
    private fun colorObstacles(obstacles: List<Obstacle>): List<Obstacle> {

        return obstacles.map { obstacle ->
            val obstacleAreaType =
                if (obstacle.data.any { it.obstacleAreaType == ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Alert }) {
                    ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Alert
                } else if (obstacle.data.any { it.obstacleAreaType == ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Warning }) {
                    ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Warning
                } else {
                    ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Safety
                }
            Obstacle(
                data = obstacle.data.map {
                    it.copy(obstacleAreaType = obstacleAreaType)
                }
            )
        }
    }

    private fun toObstacleAreaData(obstacles: List<Obstacle>): List<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData> {
        return obstacles.flatMap { obstacle ->
            obstacle.data.map {
                // When reached through optimize, all readings in an obstacle already share one
                // type and data is never empty, so first() is defined.
                it.copy(obstacleAreaType = obstacle.data.first().obstacleAreaType)
            }
        }
    }


    data class Obstacle(
        val data: List<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData>,
    )

    class ClockwiseIterator<T>(
        private val data: List<T>,
        private val startIndex: Int,
    ) : Iterable<T> {

        override fun iterator(): Iterator<T> {
            return object : Iterator<T> {
                private var count = 0

                override fun hasNext(): Boolean {
                    return count < data.size
                }

                override fun next(): T {
                    if (!hasNext()) throw NoSuchElementException()

                    // E.g. size 4 and startIndex 6 visit indices 2, 3, 0, 1.
                    val index = (startIndex + count) % data.size
                    count++
                    return data[index]
                }
            }
        }

    }
}
