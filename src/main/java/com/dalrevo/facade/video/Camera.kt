/*
 * Describes a camera slot with its name, its lenses, the active lens and the last frame, where a
 * lens can make itself active.
 */
package com.dalrevo.facade.video

import android.graphics.Bitmap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface Camera {
    enum class Index {
        FPV, LeftOrMain, Right, Up, Port1
    }

    val index: Index
    val name: Flow<String>
    val lenses: SharedFlow<List<Lens>>
    val activeLens: StateFlow<Lens?>
    val lastFrame: StateFlow<Bitmap?>

    interface Lens {
        fun displayName(): String
        fun setActive()
    }
}
