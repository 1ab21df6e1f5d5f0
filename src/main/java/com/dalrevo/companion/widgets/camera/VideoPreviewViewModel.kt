/*
 * Starts and stops the video stream of one camera index through Video. The start runs as a
 * coroutine in viewModelScope, tied to the ViewModel's lifetime, while the stop runs at once on
 * the caller's thread.
 */
package com.dalrevo.companion.widgets.camera

import android.content.Context
import android.view.Surface

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalrevo.facade.video.Camera
import com.dalrevo.facade.video.Video

import kotlinx.coroutines.launch

class VideoPreviewViewModel(
    private val video: Video,
    private val cameraIndex: Camera.Index
) : ViewModel() {
    fun startStream(view: Video.View, context: Context) {
        viewModelScope.launch {
            video.startStream(cameraIndex, view, context)
        }
    }

    fun stopStream(view: Surface) {
        video.stopStreamIfAny(cameraIndex, view)
    }
}
