/*
 * Tracks one camera slot of the connected aircraft for a widget and exposes its state as flows.
 * The init block follows the RC link to its current aircraft. A connection starts a listener on
 * the aircraft's available cameras, and each list update either binds the camera whose index
 * matches, which starts frame and lens collectors, or marks the slot unavailable. The three
 * listener jobs are shared mutable state: each is cancelled before it is replaced, and all are
 * cancelled on disconnect.
 */
package com.dalrevo.companion.widgets.camera

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.video.Camera
import com.dalrevo.facade.video.Video
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

@OptIn(ExperimentalCoroutinesApi::class)
class CameraViewModel(val index: Camera.Index) : ViewModel() {

    private val _lastFrame = MutableStateFlow<Bitmap?>(null)
    private val _video = MutableStateFlow<Video?>(null)
    private val _isVideoStreamInitialized = MutableStateFlow(false)
    private val _isAvailable = MutableStateFlow(false)
    private val _lenses = MutableStateFlow<List<Camera.Lens>>(emptyList())

    private val _camera = MutableStateFlow<Camera?>(null)
    val video = _video.asStateFlow()

    /**
     * transformLatest drops the previous camera's name flow when a new camera is set; until any
     * camera is bound it emits an empty string.
     */
    val name = _camera
        .transformLatest { camera ->
            emitAll(camera?.name ?: flowOf(""))
        }

    val isAvailable: StateFlow<Boolean> = _isAvailable.asStateFlow()
    val lastFrame: StateFlow<Bitmap?> = _lastFrame.asStateFlow()
    val aircraftConnected = MutableStateFlow(false)
    val isVideoStreamInitialized: StateFlow<Boolean> = _isVideoStreamInitialized.asStateFlow()

    val lenses: StateFlow<List<Camera.Lens>> = _lenses.asStateFlow()

    private var frameListenerJob: Job? = null
    private var lensesListenerJob: Job? = null
    private var sourcesListenerJob: Job? = null

    init {
        val rcLink: Lazy<RcLink> = KoinJavaComponent.inject(RcLink::class.java)
        viewModelScope.launch {
            // transformLatest switches to the new remote's aircraft flow whenever the remote
            // changes, and a null remote becomes a null aircraft, which is handled as a
            // disconnect.
            rcLink.value.rc
                .transformLatest { rc ->  rc?.let { emitAll(rc.aircraft) }?: emitAll(flowOf(null))  }
                .collect { aircraft ->
                    aircraft?.let {
                        onAircraftConnected(it)
                    } ?: run {
                        onAircraftDisconnected()
                    }
                }
        }
    }

    internal fun onAircraftConnected(aircraft: Aircraft) {
        aircraftConnected.value = true
        _video.value = aircraft.video

        // Cancelling before relaunching keeps a reconnect from leaving two collectors writing the
        // same state.
        sourcesListenerJob?.cancel()
        sourcesListenerJob = viewModelScope.launch {
            aircraft.video.availableCameras.collect { cameras ->
                Timber.d("Available cameras list updated: $cameras}")
                handleCameraList(cameras)
            }
        }
    }

    internal fun handleCameraList(cameras: List<Camera>) {
        // The stream counts as initialized once any camera is listed, even if none matches this
        // index.
        _isVideoStreamInitialized.value = cameras.isNotEmpty()
        // Only the first camera with this model's index is bound; with no match only the lens
        // collector is stopped, and the frame collector keeps running.
        cameras.firstOrNull { it.index == index }
            ?.also { handleSelectedCamera(it) }
            ?: run {
                _isAvailable.value = false
                lensesListenerJob?.cancel()
            }
    }

    private fun handleSelectedCamera(camera: Camera) {
        _isAvailable.value = true
        _camera.value = camera

        frameListenerJob?.cancel()
        frameListenerJob = viewModelScope.launch {
            camera.lastFrame.collect { frame ->
                _lastFrame.emit(frame)
            }
        }

        lensesListenerJob?.cancel()
        lensesListenerJob = viewModelScope.launch {
            // combine re-emits whenever either the lens list or the active lens changes, using the
            // latest of each; for example, lenses [Wide, Zoom] with Zoom active emit [Wide].
            combine(camera.lenses, camera.activeLens) { lenses, activeLens ->
                InactiveLenses(lenses, activeLens)
            }.collect {
                // An FPV camera always publishes an empty lens list, whatever the camera reports.
                if (camera.index == Camera.Index.FPV)
                    _lenses.emit(emptyList()) // handle fpv lense list
                else
                    _lenses.emit(it.inactiveLenses)
            }
        }
    }

    /**
     * lastFrame, isAvailable and lenses keep their last values after the listeners are cancelled.
     */
    internal fun onAircraftDisconnected() {
        aircraftConnected.value = false
        sourcesListenerJob?.cancel()
        frameListenerJob?.cancel()
        lensesListenerJob?.cancel()
        _video.value = null
    }

    // Lenses whose display name differs from the active lens
    private class InactiveLenses(lenses: List<Camera.Lens>, activeLens: Camera.Lens?) {
        /**
         * Lenses are compared by display name, so any lens sharing the active lens's name is
         * dropped; with no active lens, each name is compared against null.
         */
        val inactiveLenses = lenses.filter { lens -> lens.displayName() != activeLens?.displayName() }
    }
}
