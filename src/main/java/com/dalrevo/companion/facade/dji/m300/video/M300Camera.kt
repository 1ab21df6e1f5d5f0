/*
 * Exposes a camera with one fixed lens whose frames come from a MutableStateFlow supplied by the
 * caller. Closing clears the lens list and the active lens but leaves the frame flow untouched.
 */
package com.dalrevo.companion.facade.dji.m300.video

import android.graphics.Bitmap

import com.dalrevo.facade.video.Camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf

class M300Camera(
    override val index: Camera.Index,
    currentFrame: MutableStateFlow<Bitmap?>,
) : Camera, AutoCloseable {

    /**
     * This is the only lens, with an empty display name, and setActive does nothing.
     */
    private val m300FpvLens = object : Camera.Lens {
        override fun displayName() = ""
        override fun setActive() = Unit
    }

    private val _lenses = MutableStateFlow(listOf(m300FpvLens))
    private val _activeLens = MutableStateFlow<Camera.Lens?>(m300FpvLens)

    /**
     * This is a read-only view of the caller's flow, so frames written there appear here.
     */
    override val lastFrame: StateFlow<Bitmap?> = currentFrame.asStateFlow()
    override val lenses: SharedFlow<List<Camera.Lens>> = _lenses.asStateFlow()
    override val activeLens = _activeLens.asStateFlow()
    override val name: Flow<String> = flowOf("Not implemented")

    /**
     * After close, activeLens reports null and lenses reports an empty list.
     */
    override fun close() {
        _activeLens.value = null
        _lenses.value = emptyList()
    }
}
