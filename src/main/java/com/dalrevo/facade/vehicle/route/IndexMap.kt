/*
 * Translates an index in a derived list of moves into the index of its parent waypoint, returning
 * null when the index has no entry. Each variant looks the index up in its own map: the plain
 * variants return the stored value, the offset variant adds a fixed offset to it, and the
 * sub-route variant builds its map by matching filtered moves back to an original move list.
 */
package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
sealed class IndexMap {
    abstract val map: Map<Int, Int>
    abstract fun getParentWaypointIndex(index: Int): Int?

    @Serializable
    class IdentityIndexMap(override val map: Map<Int, Int>) : IndexMap() {
        override fun getParentWaypointIndex(index: Int): Int? {
            return map[index]
        }
    }

    @Serializable
    class OffsetIndexMap(
        private val offset: Int,
        override val map: Map<Int, Int>
    ) : IndexMap() {
        override fun getParentWaypointIndex(index: Int): Int? {
            // A missing key stays null; otherwise the offset is added, so map {0→2} with offset 3
            // gives 5 for index 0.
            return map[index]?.plus(offset)
        }
    }

    @Serializable
    class SubRouteIndexMap(override val map: Map<Int, Int>) : IndexMap() {
        constructor(originalMoves: List<MissionAction.Move>, filteredMoves: List<MissionAction.Move>) : this(
            buildIndexMap(originalMoves, filteredMoves)
        )

        override fun getParentWaypointIndex(index: Int): Int? {
            return map[index]
        }

        companion object {
            // Walks both lists from the end, mapping each non-phantom filtered move
            // to the nearest preceding original move at the same location.
            private fun buildIndexMap(
                originalMoves: List<MissionAction.Move>,
                filteredMoves: List<MissionAction.Move>
            ): Map<Int, Int> {
                val map = mutableMapOf<Int, Int>()
                var i = originalMoves.lastIndex
                var j = filteredMoves.lastIndex

                // Phantom filtered moves get no entry, and the loop stops when either list runs
                // out, so leading filtered moves left unmatched stay unmapped.
                while (j >= 0 && i >= 0) {
                    if (filteredMoves[j].phantom) {
                        --j
                    } else {
                        // The original index drops on every non-phantom step, so each original is
                        // matched at most once; originals [A,B,A] with filtered [A,A] give {1→2,
                        // 0→0}.
                        if (originalMoves[i].location.isSameLocation(filteredMoves[j].location)) {
                            map[j] = i
                            --j
                        }
                        --i
                    }
                }

                return map.toMap()
            }

            /**
             * Positions must agree within 1e-7 in latitude and longitude and 1e-2 meters in
             * altitude, with the same altitude reference.
             */
            private fun Location.isSameLocation(other: Location): Boolean {
                return lat.fuzzyEquals(other.lat, delta = 1e-7) &&
                        lon.fuzzyEquals(other.lon, delta = 1e-7) &&
                        alt.meters.fuzzyEquals(other.alt.meters, delta = 1e-2) &&
                        alt.relativeTo == other.alt.relativeTo
            }

            private fun Double.fuzzyEquals(other: Double, delta: Double): Boolean {
                return abs(this - other) < delta
            }
        }
    }
}
