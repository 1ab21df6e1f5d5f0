/*
 * Shows one camera feed as a widget: live video through a TextureView when a stream is available,
 * otherwise a grayscale copy of the last saved frame stretched to the widget's size, with centered
 * status text and optional lens buttons. Camera reads the CameraViewModel state flows and chooses
 * what to draw, while VideoPreviewer passes the texture surface to a VideoPreviewViewModel and
 * restarts the stream when the surface changes size or is destroyed. sizeChangedCounter is the
 * shared state: onSizeChanged increments it and VideoPreviewer keys its TextureView on it.
 * Equality and hashing use the camera index only, and ordering uses kind priority.
 */
package com.dalrevo.companion.widgets.camera

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dalrevo.companion.widgets.Widget
import com.dalrevo.facade.CameraPhrase
import com.dalrevo.facade.video.Camera
import com.dalrevo.facade.video.Video
import com.dalrevo.facade.video.label
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CameraWidget(private val index: Camera.Index) : Widget() {

    /**
     * The FPV index maps to the FPV kind and every other index maps to Camera; the when has no
     * else branch, so a new Camera.Index value needs its own branch here.
     */
    override val kind: Widget.Kind
        get() = when (index) {
            Camera.Index.FPV -> Widget.Kind.FPV
            Camera.Index.LeftOrMain -> Widget.Kind.Camera
            Camera.Index.Right -> Widget.Kind.Camera
            Camera.Index.Port1 -> Widget.Kind.Camera
            Camera.Index.Up -> Widget.Kind.Camera
        }

    override val canBeFullscreen: Boolean
        get() = true

    /**
     * Seeded with hashCode(), which is index.hashCode(); only changes to the value matter, because
     * VideoPreviewer uses it as a composition key.
     */
    private val sizeChangedCounter = MutableStateFlow(hashCode())

    /**
     * One view model per widget, built from the same index, so Draw and DrawCompactContent show
     * the same camera state.
     */
    val viewModel = CameraViewModel(index)

    @Composable
    @Suppress("AssignedValueIsNeverRead")
    override fun Draw(modifier: Modifier) {
        // The full view omits the name label and adds the lens buttons; the compact view below
        // shows the name label and no buttons.
        Camera(modifier, viewModel, cameraNameVisible = false)
        LensButtons(modifier, viewModel)
    }

    @Composable
    override fun DrawCompactContent(modifier: Modifier) {
        Camera(modifier, viewModel, cameraNameVisible = true)
    }

    @Composable
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    private fun Camera(
        modifier: Modifier = Modifier,
        model: CameraViewModel,
        cameraNameVisible: Boolean = false
    ) {
        val video by model.video.collectAsState()
        val isStreamInitialized by model.isVideoStreamInitialized.collectAsState()
        val isVideoAvailable by model.isAvailable.collectAsState()
        val lastSavedFrame by model.lastFrame.collectAsState()
        val isAircraftConnected by model.aircraftConnected.collectAsState()
        // Holds the Box's size in pixels for scaling the last frame; it stays Zero until the first
        // measure, so no frame image is drawn before then.
        var compositionSize by remember { mutableStateOf(IntSize.Zero) }
        // Starts true and is only ever set to false, once live video has been composed; from then
        // on a lost connection shows the connection-lost text on a translucent surface instead of
        // a transparent background.
        var noImageTextIsVisible by remember { mutableStateOf(true) }

        val cameraName by model.name.collectAsState("")
        val localizedCameraName = model.index.label()

        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black)
                .onSizeChanged {
                    compositionSize = it
                }
                .onGloballyPositioned {
                    compositionSize = it.size
                },
            contentAlignment = Alignment.TopStart
        ) {
            val currentVideo = video
            when {
                // Live video needs both the availability flag and a non-null video; if either is
                // missing, the last saved frame is drawn instead, or nothing if there is none.
                isVideoAvailable && currentVideo != null -> {
                    VideoPreviewer(VideoPreviewViewModel(
                        video = currentVideo,
                        cameraIndex = model.index
                    ))
                    noImageTextIsVisible = false
                }
                else -> {
                    lastSavedFrame?.let {
                        // Bitmap.createScaledBitmap throws for a zero width or height, so nothing
                        // is drawn until the Box has been measured. A 1920x1080 frame in a 400x300
                        // box is stretched to exactly 400x300 with filtering, without keeping its
                        // aspect ratio.
                        if (compositionSize.height > 0 && compositionSize.width > 0) {
                            val bitmap = Bitmap.createScaledBitmap(
                                it,
                                compositionSize.width,
                                compositionSize.height,
                                true
                            ).asImageBitmap()
                            Image(
                                bitmap = bitmap,
                                contentDescription = "last saved frame",
                                modifier = Modifier.fillMaxSize(),
                                colorFilter = ColorFilter.colorMatrix(
                                    ColorMatrix().apply {
                                        setToSaturation(0f) //Turns to black and white
                                    }
                                )
                            )
                        }
                    }
                }
            }

            if (cameraNameVisible) {
                // FPV always shows the literal "FPV" label; other cameras show the name flow,
                // which is "" until it first emits.
                FadingText(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .background(
                            MaterialTheme.colorScheme.surface
                                .copy(alpha = 0.8f)
                        ),
                    text = if (index == Camera.Index.FPV) "FPV" else cameraName
                )
            }

            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(
                        if (!noImageTextIsVisible) {
                            MaterialTheme.colorScheme.surface
                                .copy(alpha = 0.8f)
                        } else {
                            Color.Transparent
                        }
                    ),
                text = when {
                    // The branches are checked in order. For example, while connected with the
                    // stream not yet initialized, the text is Initializing even if video is
                    // unavailable. While disconnected before any video was shown, the text is
                    // NoStream when video is unavailable, and empty otherwise.
                    !noImageTextIsVisible && !isAircraftConnected -> CameraPhrase.ConnectionLost.getLocalized()
                    isAircraftConnected && !isStreamInitialized -> CameraPhrase.Initializing.getLocalized(localizedCameraName)
                    !isVideoAvailable -> CameraPhrase.NoStream.getLocalized(localizedCameraName)
                    else -> ""
                },
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }

    @Composable
    private fun FadingText(
        modifier: Modifier = Modifier,
        text: String
    ) {
        // The state starts hidden with the target set to visible, so the label fades in on first
        // composition; because it is remembered, later recompositions do not replay the fade.
        val visibleState = remember {
            MutableTransitionState(initialState = false).apply {
                targetState = true
            }
        }
        AnimatedVisibility(
            visibleState = visibleState,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = modifier.animateContentSize()
        ) {
            Text(text = text)
        }
    }

    @Composable
    private fun LensButtons(
        modifier: Modifier,
        model: CameraViewModel
    ) {
        val lenses by model.lenses.collectAsState()
        // Returns without emitting anything, so no empty column is laid out when the camera
        // reports no lenses.
        if (lenses.isEmpty()) return
        Column(
            modifier = modifier
                .offset(0.dp, 44.dp)
                .padding(horizontal = 8.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            lenses.forEach {
                val buttonActivity = ButtonDefaults.filledTonalButtonColors(
                    containerColor = Color.Black.copy(alpha = 0.4f)
                )
                FilledTonalButton(
                    onClick = { it.setActive() },
                    modifier = Modifier.width(85.dp),
                    colors = buttonActivity
                ) {
                    Text(
                        text = it.displayName(),
                        color = Color.White
                    )
                }
            }
        }
    }

    @Composable
    private fun VideoPreviewer(model: VideoPreviewViewModel) {
        // Holds the current Video.View for the listener created in the factory, so that a size
        // change or destroy can stop and release the surface that was started last.
        var videoView: Video.View? = null
        // Recreate the texture view whenever the widget size changes
        key(sizeChangedCounter.value) {
            // The factory runs once for each key value, so a new TextureView and listener appear
            // only when sizeChangedCounter has changed.
            AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
                TextureView(context).apply {
                    surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                        override fun onSurfaceTextureAvailable(
                            surfaceTexture: SurfaceTexture,
                            width: Int,
                            height: Int
                        ) {
                            // Starts the stream once the texture exists, using its initial pixel
                            // dimensions.
                            videoView = Video.View(surfaceTexture, width, height)
                            videoView?.let { model.startStream(it, context) }
                        }

                        override fun onSurfaceTextureSizeChanged(
                            surfaceTexture: SurfaceTexture,
                            width: Int,
                            height: Int
                        ) {
                            // Stops the stream on the old surface and releases that surface before
                            // starting a new stream with the new width and height.
                            videoView?.surface?.let { model.stopStream(it) }
                            videoView?.surface?.release()
                            videoView = Video.View(surfaceTexture, width, height)
                            videoView?.let { model.startStream(it, context) }
                        }

                        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                            videoView?.surface?.let { model.stopStream(it) }
                            videoView?.surface?.release()
                            // Returning true lets the TextureView release the SurfaceTexture
                            // itself; only the wrapping surface is released above.
                            return true
                        }

                        // No per-frame work is needed here.
                        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
                    }
                }
            })
        }
    }

    /**
     * Two widgets for the same camera index are equal even though each has its own view model,
     * which matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraWidget) return false
        return index == other.index
    }

    override fun hashCode(): Int {
        return index.hashCode()
    }

    override fun onSizeChanged() {
        // Changes the key read in VideoPreviewer, so the TextureView is rebuilt the next time it
        // composes.
        sizeChangedCounter.update { it + 1 }
    }

    override fun compareTo(other: Widget): Int {
        // Orders by kind priority only, so all non-FPV camera widgets compare as 0 against each
        // other whatever their index.
        return kind.priority.compareTo(other.kind.priority)
    }
}
