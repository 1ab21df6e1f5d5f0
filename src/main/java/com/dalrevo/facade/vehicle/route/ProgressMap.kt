/*
 * Maps integer indices to Progress values in a serializable form; both variants answer parent
 * lookups directly from their map.
 */
package com.dalrevo.facade.vehicle.route

import com.dalrevo.companion.route.Progress
import kotlinx.serialization.Serializable

/**
 * Sealed and serializable, so kotlinx encodes subclasses polymorphically with a type
 * discriminator.
 */
@Serializable
sealed class ProgressMap {
    abstract val map: Map<Int, Progress>

    /**
     * Returns null for an index absent from map.
     */
    abstract fun getParentProgress(index: Int): Progress?

    @kotlinx.serialization.Serializable
    class IdentityProgressMap(override val map: Map<Int, Progress>) : ProgressMap() {

        override fun getParentProgress(index: Int): Progress? =
            map[index]
    }

    @kotlinx.serialization.Serializable
    data class OffsetProgressMap(
        private val offset: Progress,
        override val map: Map<Int, Progress>
    ) : ProgressMap() {

        override fun getParentProgress(index: Int): Progress? =
            map[index]
    }
}
