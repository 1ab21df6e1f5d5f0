/*
 * Holds a route's Progress in a state flow: update replaces the value, collectors of progress
 * observe it, and TrackSerializer converts it.
 */
package com.dalrevo.companion.route

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

@Serializable(with = TrackSerializer::class)
class Track(progress: Progress) {

    private val _progress = MutableStateFlow(progress)

    val progress: StateFlow<Progress> = _progress.asStateFlow()

    init {
        update(progress)
    }

    fun update(progress: Progress) {
        _progress.value = progress
    }

    /**
     * Equality and hash follow the current progress, so both change after update; a Track should
     * not be updated while it is a hash key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Track

        if (progress.value != other.progress.value) return false

        return true
    }

    override fun hashCode(): Int {
        return progress.value.hashCode()
    }
}
