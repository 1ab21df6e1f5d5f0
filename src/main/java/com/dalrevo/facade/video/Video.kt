/*
 * Defines a closable video source that lists cameras and starts or stops a camera stream,
 * optionally onto a View.
 */
package com.dalrevo.facade.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface

import kotlinx.coroutines.flow.SharedFlow

interface Video : AutoCloseable {
    class View(val surfaceTexture: SurfaceTexture, val width: Int, val height: Int) {
        /**
         * Built at construction, so each View holds one Surface over its texture.
         */
        val surface = Surface(surfaceTexture)
    }

    val availableCameras: SharedFlow<List<Camera>>

    suspend fun startStream(
        cameraIndex: Camera.Index,
        view: View?,
        context: Context
    )

    fun stopStreamIfAny(cameraIndex: Camera.Index, surface: Surface)
}
