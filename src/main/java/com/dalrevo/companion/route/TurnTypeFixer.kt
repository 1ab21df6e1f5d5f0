/*
 * Edits a mission action list in place. It adds a phantom Straight waypoint between two
 * consecutive Move actions when one is StopAndTurn, the other is Straight, and they are far enough
 * apart. Camera-trigger and SetHeading actions found between the pair are copied to just after
 * that waypoint.
 */
package com.dalrevo.companion.route

import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.TurnType
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TurnTypeFixer(
    private val minDistance: Double = 1.0,
) {

    fun apply(actions: MutableList<MissionAction>) {
        // moves is taken before any insertion, so the phantom waypoints added below are never
        // paired again.
        val moves = actions.filterIsInstance<MissionAction.Move>()
        if (moves.size < 2) return

        // from is the later move and to is the earlier one. Going backwards keeps each insertion
        // after the pairs still to be handled.
        for (index in moves.size - 1 downTo 1) {
            val from = moves[index]
            val to = moves[index - 1]

            val distance = to.location.getDistance(from.location)
            // With minDistance 1.2 the threshold is max(0.65, 2*1.2 + 0.2) = 2.6, so pairs 2.6 or
            // less apart are skipped.
            if (distance <= MinAllowedDistance.coerceAtLeast(2 * minDistance + Buffer)) continue

            val fromIndex = actions.indexOf(to)
            val toIndex = actions.indexOf(from)

            val actionsBetweenMoves = actions.subList(fromIndex + 1, toIndex).filter {
                it is MissionAction.CameraTriggerByDistance ||
                    it is MissionAction.CameraTriggerByTime ||
                    it is MissionAction.SetHeading
            }

            // In both branches the Straight move is fromMove and the StopAndTurn move is toMove.
            // The waypoint goes at the later move's index, and the copies follow it while the
            // originals stay before it.
            if (to.turnType == TurnType.StopAndTurn && from.turnType == TurnType.Straight) {
                actions.add(toIndex, createBufferWaypoint(fromMove = from, toMove = to))
                actionsBetweenMoves
                    .withIndex()
                    .forEach { (index, action) ->
                        actions.add(toIndex + 1 + index, action)
                    }
            } else if (to.turnType == TurnType.Straight && from.turnType == TurnType.StopAndTurn) {
                actions.add(toIndex, createBufferWaypoint(fromMove = to, toMove = from))
                actionsBetweenMoves
                    .withIndex()
                    .forEach { (index, action) ->
                        actions.add(toIndex + 1 + index, action)
                    }
            }
        }

        log.debug("Fixed turn type actions: {}", actions)
    }

    private fun createBufferWaypoint(
        fromMove: MissionAction.Move,
        toMove: MissionAction.Move,
    ): MissionAction.Move {
        // Unary minus applies after coerceAtLeast. For minDistance 1.2, 1.4 stays above 0.65, so
        // moveTowards gets -1.4.
        val buffer = -(minDistance + Buffer)
            .coerceAtLeast(MinAllowedDistance)

        val location = Location.moveTowards(fromMove.location, toMove.location, buffer)
        // Elevation and terrain-following come from the Straight move, and speed comes from the
        // StopAndTurn move.
        return MissionAction.Move(
            location = location,
            groundElevation = fromMove.groundElevation,
            turnType = TurnType.Straight,
            cornerRadius = 0.2,
            followTerrain = fromMove.followTerrain,
            speed = toMove.speed,
            phantom = true,
        )
    }

    companion object {
        const val MinAllowedDistance: Double = 2 * 0.325
        const val Buffer: Double = 0.2

        private val log: Logger = LoggerFactory.getLogger(TurnTypeFixer::class.java)

        /**
         * Uses 1.2, unlike the constructor default of 1.0.
         */
        fun default() = TurnTypeFixer(minDistance = 1.2)

        fun withSpecifiedMinDistance(minDistance: Double) = TurnTypeFixer(minDistance)
    }
}
