/*
 * Exposes the live stream state of the connected aircraft to a widget and lets it start, stop and
 * switch the stream source. The aircraft comes from the RC link's current controller. Each public
 * StateFlow is built from LiveStreamState helpers over that aircraft and started eagerly in
 * viewModelScope, so its value can be read at once. start, stop and selectSource act on the
 * aircraft's live stream as it is when called, in launched coroutines that log failures instead of
 * throwing. Stream configuration is read from DataStore preferences only when starting.
 */
package com.dalrevo.companion.widgets.stream

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.widgets.datastore.PreferencesConstants
import com.dalrevo.facade.stream.LiveStream
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.video.Camera
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

class LiveStreamWidgetViewModel : ViewModel() {

    private val dataStore: DataStore<Preferences> by inject(
        DataStore::class.java
    )
    private val rcLink: RcLink by inject(
        RcLink::class.java
    )

    /**
     * transformLatest switches to the new controller's aircraft flow whenever rc changes and
     * cancels collection of the previous one. A null controller yields a null aircraft.
     */
    private val aircraft: StateFlow<Aircraft?> =
        rcLink.rc
            .transformLatest { emitAll(it?.aircraft ?: flowOf(null)) }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = null
            )

    /**
     * True whenever availableLiveStream emits a non-null stream for the current preferences and
     * aircraft.
     */
    val isAvailable: StateFlow<Boolean> =
        LiveStreamState.availableLiveStream(dataStore, aircraft)
            .map { it != null }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = false
            )

    val status: StateFlow<LiveStream.Status> =
        LiveStreamState.status(aircraft)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = LiveStream.Status.Offline
            )

    private val quality: StateFlow<LiveStream.Quality?> =
        LiveStreamState.quality(aircraft)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = null
            )

    /**
     * Recomputed whenever status or quality changes. A null quality becomes an empty label.
     */
    val metrics: StateFlow<LiveStreamMetrics> =
        combine(status, quality) { status, quality ->
            toLiveStreamMetrics(status, quality?.label().orEmpty())
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = LiveStreamMetrics()
        )

    /**
     * A Live status with a negative round-trip time counts as stalled. distinctUntilChanged stops
     * repeated stalled emissions from restarting the timer. transformLatest cancels the pending
     * delay if the stream recovers first, so true appears only after WARNING_DELAY_S seconds of
     * continuous stalling.
     */
    val isStreamStalled: StateFlow<Boolean> =
        status
            .map { it is LiveStream.Status.Live && it.metrics.roundTripTimeMs < 0 }
            .distinctUntilChanged()
            .transformLatest { isLost ->
                if (isLost) {
                    // set warning if stalled for more than WARNING_DELAY_S seconds
                    delay(WARNING_DELAY_S.toDuration(DurationUnit.SECONDS))
                    emit(true)
                } else {
                    emit(false)
                }
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = false
            )

    val availableSources: StateFlow<List<Camera>> =
        LiveStreamState.availableSources(aircraft)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = emptyList()
            )

    val currentSource: StateFlow<Camera.Index?> =
        LiveStreamState.currentSource(aircraft)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = null
            )

    fun start() {
        // Does nothing if there is no aircraft or live stream at call time.
        aircraft.value?.liveStream?.let { stream ->
            viewModelScope.launch {
                try {
                    val sources = availableSources.value.map { it.index }
                    // Keeps the current source only if it is still offered, and otherwise takes
                    // the first available one. For example, with sources [A, B] and a current
                    // source C, B is not chosen and A is set. With no sources, setSource is
                    // skipped.
                    val source = currentSource.value
                        ?.takeIf { it in sources }
                        ?: sources.firstOrNull()
                    source?.let { stream.setSource(it) }

                    // Takes a single snapshot of the stored preferences at start time rather than
                    // observing them.
                    val configuration =
                        dataStore.data.first().toLiveStreamConfiguration()
                    stream.start(configuration)
                } catch (e: Throwable) {
                    Timber.e(e, "Failed to start live stream.")
                }
            }
        }
    }

    fun stop() {
        aircraft.value?.liveStream?.let { stream ->
            viewModelScope.launch {
                try {
                    stream.stop()
                } catch (e: Throwable) {
                    Timber.e(e, "Failed to stop live stream.")
                }
            }
        }
    }

    fun selectSource(index: Camera.Index) {
        aircraft.value?.liveStream?.let { stream ->
            viewModelScope.launch {
                try {
                    stream.setSource(index)
                } catch (e: Throwable) {
                    Timber.e(e, "Failed to switch live stream source.")
                }
            }
        }
    }

    /**
     * Only Live and Reconnecting carry metrics. The other statuses give default metrics holding
     * just the quality label.
     */
    private fun toLiveStreamMetrics(
        status: LiveStream.Status,
        quality: String
    ) = when (status) {
        is LiveStream.Status.Live -> toLiveStreamMetrics(status.metrics, quality)
        is LiveStream.Status.Reconnecting -> toLiveStreamMetrics(status.metrics, quality)
        is LiveStream.Status.Connecting -> LiveStreamMetrics(quality = quality)
        is LiveStream.Status.Error -> LiveStreamMetrics(quality = quality)
        is LiveStream.Status.Offline -> LiveStreamMetrics(quality = quality)
    }

    /**
     * The bitrate is converted to Float, and the round-trip time becomes a bar count through
     * toNetworkBars.
     */
    private fun toLiveStreamMetrics(
        metrics: LiveStream.Metrics,
        quality: String
    ) = LiveStreamMetrics(
        bitrate = metrics.videoBitrate.toFloat(),
        fps = metrics.frameRate,
        droppedFrames = metrics.droppedPackets,
        networkBars = metrics.roundTripTimeMs.toNetworkBars(),
        quality = quality
    )

    private fun LiveStream.Quality.label(): String =
        when (this) {
            LiveStream.Quality.SD -> "SD"
            LiveStream.Quality.HD -> "HD"
            LiveStream.Quality.FULL_HD -> "FULL HD"
            LiveStream.Quality.ORIGINAL -> "Original"
        }

    private fun Preferences.toLiveStreamConfiguration(): LiveStream.Configuration {
        val host = (this[PreferencesConstants.streamRtmpUrl] ?: "").trim().trimEnd('/')
        val key = (this[PreferencesConstants.streamKey] ?: "").trim()
        return LiveStream.Configuration(
            rtmpUrl = if (key.isNotEmpty()) "$host/$key" else host
        )
    }

    /**
     * Maps the round-trip time in milliseconds to 0–4 bars. For example, -1 or 0 gives 0, 50 gives
     * 4, 120 gives 3, 200 gives 2, and 300 or more gives 1.
     */
    private fun Int.toNetworkBars(): Int = when {
        this <= 0 -> 0
        this < RTT_EXCELLENT -> MAX_NETWORK_BARS
        this < RTT_GOOD -> 3
        this < RTT_FAIR -> 2
        else -> 1
    }

    companion object {
        /**
         * The highest bar count toNetworkBars returns, used for round-trip times below
         * RTT_EXCELLENT.
         */
        const val MAX_NETWORK_BARS = 4

        /**
         * Exclusive upper bounds in milliseconds for the 4, 3 and 2 bar ranges.
         */
        private const val RTT_EXCELLENT = 80
        private const val RTT_GOOD = 160
        private const val RTT_FAIR = 300

        /**
         * Seconds a Live stream must stay stalled before isStreamStalled turns true.
         */
        private const val WARNING_DELAY_S = 6
    }
}
