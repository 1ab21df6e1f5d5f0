/*
 * A read-only Int-to-Int map from target command numbers to positions in a mission action list. It
 * is filled either by a Builder, which collects pairs in a mutable map and copies them on build,
 * or by buildDefault, which numbers the Move actions in order. The constructor is private, so only
 * the nested MapBased subclass can create instances. MapBased answers every read by forwarding it
 * to the map it wraps.
 */
package ucs.vsm.sdk.commands

/**
 * Mapping from mission command numbers to mission actions indexes
 * for waypoints only.
 */
abstract class MissionActionsMap private constructor() : Map<Int, Int> {


    interface Builder {

        /**
         * Returns the builder so that calls can be chained.
         */
        fun associate(targetCommand: Int, missionActionIndex: Int): Builder

        fun build(): MissionActionsMap
    }

    companion object {

        fun new(): Builder {

            return object : Builder {

                private val missionActionIndexByTargetCommand = mutableMapOf<Int, Int>()

                override fun associate(targetCommand: Int, missionActionIndex: Int): Builder {
                    // A repeated targetCommand overwrites the earlier index, so the last
                    // association wins.
                    missionActionIndexByTargetCommand[targetCommand] = missionActionIndex

                    return this
                }

                override fun build(): MissionActionsMap {
                    // toMap copies the pairs, so later associate calls do not change maps that
                    // were already built.
                    return MapBased(missionActionIndexByTargetCommand.toMap())
                }
            }
        }

        /**
         * Example: for [Move, other, Move] the result is {0→0, 1→2}. An empty list, or one with no
         * Move actions, gives an empty map.
         */
        internal fun buildDefault(actions: List<MissionAction>): MissionActionsMap {

            // Keys count the move actions in order, values are their positions in the action list
            return MapBased(
                sequence {
                    var moveIndex = 0
                    for (index in actions.indices) {

                        val action = actions[index]

                        if (action is MissionAction.Move) {
                            // The post-increment pairs the current count, then advances it for the
                            // next Move.
                            yield(moveIndex++ to index)
                        }
                    }
                }.toMap()
            )
        }
    }


    private class MapBased(private val delegate: Map<Int, Int>) : MissionActionsMap() {

        override val entries: Set<Map.Entry<Int, Int>>
            get() =
                delegate.entries

        override val keys: Set<Int>
            get() =
                delegate.keys

        override val values: Collection<Int>
            get() =
                delegate.values

        override val size: Int
            get() =
                delegate.size

        override fun isEmpty(): Boolean {

            return delegate.isEmpty()
        }

        override fun containsKey(key: Int): Boolean {

            return delegate.containsKey(key)
        }

        override fun containsValue(value: Int): Boolean {

            return delegate.containsValue(value)
        }

        override fun get(key: Int): Int? {

            return delegate[key]
        }
    }
}
