/*
 * Bridges the DJI video feeds to the app's Video interface for the FPV camera only; the other
 * camera indexes are accepted but do nothing. A source listener watches which feed carries the FPV
 * camera, attaches the matching data listener, and publishes an FPV entry in availableCameras.
 * Data from the feed goes to a single DJICodecManager, which renders into one registered view's
 * surface texture and returns bitmaps into currentFrame, which every published camera shares.
 * Several views may register for FPV, but only one owns the codec at a time; when the owner stops,
 * the codec is rebuilt for the most recently registered remaining view.
 */
package com.dalrevo.companion.facade.dji.m300.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.Surface

import com.dalrevo.facade.video.Camera
import com.dalrevo.facade.video.Video

import dji.common.airlink.PhysicalSource
import dji.midware.usb.P3.UsbAccessoryService
import dji.sdk.camera.VideoFeeder
import dji.sdk.codec.DJICodecManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300Video : Video {

    companion object {
        fun create(): M300Video = M300Video()

        private val log: Logger = LoggerFactory.getLogger(M300Video::class.java)
    }

    /**
     * Resolved lazily through Koin; the init block's listener registration is its first use.
     */
    private val videoFeeder by inject<VideoFeeder>(VideoFeeder::class.java)

    /**
     * Keeps the context with the view so the codec can be rebuilt for this view later, after
     * another owner stops.
     */
    private class FpvTarget(val view: Video.View, val context: Context)

    private val fpvLock = Any()
    /**
     * Guarded by fpvLock together with codec creation and release; list order is registration
     * order, so the last element is the newest view.
     */
    private val fpvTargets = mutableListOf<FpvTarget>()

    /**
     * The data listeners read this without taking fpvLock, so writes made under the lock must be
     * visible to them.
     */
    @Volatile
    private var codecManager: DJICodecManager? = null

    /**
     * Texture the current codec draws into; stopStreamIfAny compares against it to tell whether
     * the stopped view owned the codec.
     */
    private var codecSurfaceTexture: SurfaceTexture? = null

    /**
     * Latest decoded frame, null until the first decode; every M300Camera built in
     * addOrSetCamerasList reads this same flow.
     */
    private val currentFrame = MutableStateFlow<Bitmap?>(null)

    /**
     * Data arriving while no codec exists is dropped; otherwise each chunk is decoded and the
     * resulting bitmap replaces currentFrame.
     */
    private val fpvPrimaryVideoListener = VideoFeeder.VideoDataListener { bytes, size ->
        codecManager?.let { codec ->
            codec.sendDataToDecoder(bytes, size)
            codec.getBitmap { frame -> currentFrame.value = frame }
        }
    }

    /**
     * Tags data with the Fpv stream source index, matching the codec built with
     * VideoStreamSource.Fpv when FPV is on the secondary feed.
     */
    private val fpvSecondaryVideoListener = VideoFeeder.VideoDataListener { bytes, size ->
        codecManager?.let { codec ->
            codec.sendDataToDecoder(bytes, size, UsbAccessoryService.VideoStreamSource.Fpv.index)
            codec.getBitmap { frame -> currentFrame.value = frame }
        }
    }

    /**
     * Reacts per feed: when a feed reports FPV, that feed's own listener is attached. For UNKNOWN,
     * both feeds are re-checked, primary first.
     */
    private val physicalSourceListener = VideoFeeder.PhysicalSourceListener { feed, source ->
        log.debug("Physical source changed to '{}'.", source)
        when (source) {
            PhysicalSource.FPV_CAM -> {
                when (feed) {
                    videoFeeder.primaryVideoFeed -> {
                        log.debug("Primary video feed changed to '{}'.", source)

                        // Removed first so a repeated FPV event re-registers the listener instead
                        // of adding it a second time.
                        videoFeeder.primaryVideoFeed.removeVideoDataListener(fpvPrimaryVideoListener)
                        videoFeeder.primaryVideoFeed.addVideoDataListener(fpvPrimaryVideoListener)

                        // Repeated events replace the FPV entry rather than adding another, so the
                        // list holds at most one FPV camera.
                        addOrSetCamerasList(Camera.Index.FPV)
                    }
                    videoFeeder.secondaryVideoFeed -> {
                        log.debug("Secondary video feed changed to '{}'.", source)

                        videoFeeder.secondaryVideoFeed.removeVideoDataListener(fpvSecondaryVideoListener)
                        videoFeeder.secondaryVideoFeed.addVideoDataListener(fpvSecondaryVideoListener)

                        addOrSetCamerasList(Camera.Index.FPV)
                    }
                }
            }
            PhysicalSource.UNKNOWN -> {
                // If both feeds report FPV, only the primary listener is attached.
                if (videoFeeder.primaryVideoFeed.videoSource == PhysicalSource.FPV_CAM) {
                    log.debug("Received Unknown, but found FPV feed on a primary channel.")

                    videoFeeder.primaryVideoFeed.removeVideoDataListener(fpvPrimaryVideoListener)
                    videoFeeder.primaryVideoFeed.addVideoDataListener(fpvPrimaryVideoListener)

                    addOrSetCamerasList(Camera.Index.FPV)
                } else if (videoFeeder.secondaryVideoFeed.videoSource == PhysicalSource.FPV_CAM) {
                    log.debug("Received Unknown, but found FPV feed on a secondary channel.")

                    videoFeeder.secondaryVideoFeed.removeVideoDataListener(fpvSecondaryVideoListener)
                    videoFeeder.secondaryVideoFeed.addVideoDataListener(fpvSecondaryVideoListener)

                    addOrSetCamerasList(Camera.Index.FPV)
                } else {
                    log.debug("Received Unknown, no known available feeds found.")
                }
            }
            null -> {
                log.debug("No available source.")
            }
            // Other sources leave any attached FPV listeners and the camera list untouched.
            PhysicalSource.EXT,
            PhysicalSource.LB,
            PhysicalSource.HDMI,
            PhysicalSource.AV,
            PhysicalSource.MAIN_CAM,
            PhysicalSource.LEFT_CAM,
            PhysicalSource.RIGHT_CAM,
            PhysicalSource.TOP_CAM -> {}
        }
    }

    /**
     * A null view returns before anything is registered. Targets are matched by surfaceTexture, so
     * starting the same texture again moves it to the end of the list.
     */
    override suspend fun startStream(cameraIndex: Camera.Index, view: Video.View?, context: Context) {
        if (view == null) {
            log.info("Cannot start stream for '{}' because view is null.", cameraIndex)
            return
        }

        when (cameraIndex) {
            Camera.Index.FPV -> {
                synchronized(fpvLock) {
                    fpvTargets.removeAll { t -> t.view.surfaceTexture == view.surfaceTexture }
                    fpvTargets.add(FpvTarget(view, context))

                    // The first view gets the codec; later views are only recorded and are not
                    // rendered until they become the owner.
                    if (codecManager == null) {
                        createCodecManager(view, context)
                    }
                }
            }
            Camera.Index.Port1 -> {}
            Camera.Index.LeftOrMain -> {}
            Camera.Index.Right -> {}
            Camera.Index.Up -> {}
        }

        log.debug("Stream started for {}.", cameraIndex)
    }

    override fun stopStreamIfAny(cameraIndex: Camera.Index, surface: Surface) {
        when (cameraIndex) {
            Camera.Index.FPV -> {
                synchronized(fpvLock) {
                    // The elvis return exits stopStreamIfAny itself, so an unknown surface also
                    // skips the final log line. Matching here is by surface, not surfaceTexture.
                    val target = fpvTargets.firstOrNull { t -> t.view.surface == surface } ?: return

                    fpvTargets.remove(target)

                    // Example: views A, B and C start in that order and A owns the codec. Stopping
                    // B only removes B. Stopping A releases the codec and rebuilds it on C, the
                    // last target, not B.
                    if (target.view.surfaceTexture == codecSurfaceTexture) {
                        releaseCodecManager()

                        val next = fpvTargets.lastOrNull()
                        if (next != null) {
                            createCodecManager(next.view, next.context)
                        }
                    }
                }
            }
            Camera.Index.Port1 -> {}
            Camera.Index.LeftOrMain -> {}
            Camera.Index.Right -> {}
            Camera.Index.Up -> {}
        }
        log.debug("Stream stopped for {}.", cameraIndex)
    }

    /**
     * Checks primary before secondary; when neither feed reports FPV, it builds the same codec as
     * for the primary feed. The view's width and height are read once, at creation time.
     */
    private fun createCodecManager(view: Video.View, context: Context) {
        log.debug("Primary video feed source: {}.", videoFeeder.primaryVideoFeed.videoSource)
        log.debug("Secondary video feed source: {}.", videoFeeder.secondaryVideoFeed.videoSource)

        codecManager = if (videoFeeder.primaryVideoFeed.videoSource == PhysicalSource.FPV_CAM) {
            log.debug("Creating codec manager for FPV source, for primary video feed.")
            DJICodecManager(context, view.surfaceTexture, view.width, view.height)
        } else if (videoFeeder.secondaryVideoFeed.videoSource == PhysicalSource.FPV_CAM) {
            log.debug("Creating codec manager for FPV source with usb accessory service.")
            DJICodecManager(
                context, view.surfaceTexture, view.width, view.height, UsbAccessoryService.VideoStreamSource.Fpv
            )
        } else {
            log.debug("Creating default codec manager for FPV source.")
            DJICodecManager(context, view.surfaceTexture, view.width, view.height)
        }

        codecSurfaceTexture = view.surfaceTexture
    }

    /**
     * Called under fpvLock. With no codec, the calls are skipped and only the fields are reset;
     * the null codec makes the data listeners drop incoming data.
     */
    private fun releaseCodecManager() {
        codecManager?.cleanSurface()
        codecManager?.destroyCodec()
        codecManager = null
        codecSurfaceTexture = null
    }

    private val _availableCameras = MutableStateFlow<List<M300Camera>>(emptyList())
    /**
     * Backed by a StateFlow, so new collectors immediately receive the current list.
     */
    override val availableCameras: SharedFlow<List<Camera>> = _availableCameras.asSharedFlow()

    // Registered only after the camera list flow exists, since the listener may update it.
    init {
        videoFeeder.addPhysicalSourceListener(physicalSourceListener)
    }

    /**
     * Keeps an existing entry's position: for the list [FPV], the old FPV camera is closed and the
     * new one is put back at index 0. A missing entry is appended.
     */
    private fun addOrSetCamerasList(cameraIndex: Camera.Index) {
        _availableCameras.update { currentList ->
            val mutableList = currentList.toMutableList()

            val existing = mutableList.indexOfFirst { each -> each.index == cameraIndex }
            val newCamera = M300Camera(cameraIndex, currentFrame)

            if (existing == -1) {
                mutableList.add(newCamera)
            } else {
                val objectToDelete = mutableList[existing]
                mutableList.remove(objectToDelete)
                objectToDelete.close()
                mutableList.add(existing, newCamera)
            }

            mutableList
        }
    }

    /**
     * The source listener is removed before the data listeners, so no later source event can
     * re-attach them. The codec is then released under the lock, so it cannot be rebuilt during
     * teardown.
     */
    override fun close() {
        _availableCameras.value = listOf()

        videoFeeder.removePhysicalSourceListener(physicalSourceListener)

        videoFeeder.primaryVideoFeed.removeVideoDataListener(fpvPrimaryVideoListener)
        videoFeeder.secondaryVideoFeed.removeVideoDataListener(fpvSecondaryVideoListener)

        synchronized(fpvLock) {
            fpvTargets.clear()
            releaseCodecManager()
        }

        log.debug("Video object destroyed.")
    }
}
