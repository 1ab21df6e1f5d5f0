/*
 * Plays short sound cues for app notifications and aircraft events through one SoundPool. start()
 * first loads every registry sample on the IO dispatcher, then launches collectors that turn
 * notifications, aircraft events and aircraft or Skyhub connection changes into sound requests.
 * Each request goes through playSequenced, which drops it when sound is disabled or no sample
 * exists, then holds a per-lane mutex for the sound's duration so cues in one lane never overlap.
 * Later waypoint arrivals pass through a conflated channel, and a shared route-completed flag
 * silences waypoint cues once a route finishes. close() cancels the scope and releases the pool.
 */
package com.dalrevo.companion.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.dalrevo.companion.notifications.Notifications
import com.dalrevo.companion.notifications.SeverityLevel
import com.dalrevo.companion.utils.log.logErrors
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SoundService(
    private val context: Context,
    internal val registry: SoundRegistry,
    private val soundSettings: SoundSettingsService,
    private val rcLink: RcLink,
) : AutoCloseable {

    /**
     * Non-null only between start() and close(); start() uses it to refuse a second start.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * Pairs the SoundPool sample id with the clip length that playSequenced waits out while
     * holding its lane lock.
     */
    internal data class LoadedSound(
        val sampleId: Int,
        val duration: Duration
    )

    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(3) // One stream per playback lane
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    internal inner class SampleLibrary {

        /**
         * Keyed by nullable Int so soundFor(null) simply misses; stays empty until load() runs,
         * then the whole map is replaced at once.
         */
        private var resIdToSound: Map<Int?, LoadedSound> = mapOf()
        /**
         * Concurrent set because the load-complete listener adds to it while coroutines on other
         * dispatchers read it.
         */
        private val readySampleIds = Collections.newSetFromMap(ConcurrentHashMap<Int, Boolean>())

        init {
            // Status 0 is success; samples that fail to load never enter the set, so isReady stays
            // false and their plays are skipped.
            soundPool.setOnLoadCompleteListener { _, sampleId, status ->
                if (status == 0) readySampleIds += sampleId
            }
        }

        fun load() {
            // soundPool.load returns an id at once while decoding finishes later, which is why
            // playback also checks isReady; if two sounds share a resId, associate keeps the last
            // one.
            resIdToSound = registry.allSounds().associate { sound ->
                sound.resId to LoadedSound(
                    sampleId = soundPool.load(context, sound.resId, 1),
                    duration = sound.duration
                )
            }
        }

        fun soundFor(resId: Int?): LoadedSound? = resIdToSound[resId]
        fun isReady(sampleId: Int): Boolean = sampleId in readySampleIds
    }

    internal val sampleLibrary = SampleLibrary()

    /**
     * One mutex per lane: cues in the same lane queue behind each other, while cues in different
     * lanes can sound at the same time.
     */
    private val playbackMutex = Mutex()
    private val priorityMutex = Mutex()
    private val mediaMutex = Mutex()

    // Pending waypoint sounds are conflated into a single request
    private val waypointSoundRequests = Channel<Unit>(Channel.CONFLATED)
    /**
     * Set on route completion, cleared on route start or resume; read when a waypoint arrival
     * comes in.
     */
    private val routeCompleted = AtomicBoolean(false)

    private fun markRouteActive() = routeCompleted.set(false)
    internal fun markRouteCompleted() = routeCompleted.set(true)
    private fun isRouteAlreadyCompleted() = routeCompleted.get()

    @Synchronized
    fun start() {
        // Throws IllegalStateException if start() runs again before close().
        check(coroutineScope == null) { "SoundService already started." }

        // SupervisorJob keeps a failing collector from cancelling its siblings.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())

        scope.launch {
            // Loading finishes before any collector starts, so no request arrives while the sample
            // map is still empty.
            withContext(Dispatchers.IO) {
                sampleLibrary.load()
            }

            launch { collectNotifications() }
            // Receives the scope so each cue can play in its own coroutine instead of making event
            // collection wait on a lane lock.
            launch { collectAircraftEvents(scope) }
            launch { collectAircraftDisconnectedEvent() }
            launch { collectSkyhubDisconnectedEvent() }
            launch { playQueuedWaypointSounds() }
        }

        coroutineScope = scope
    }

    internal suspend fun collectNotifications() {
        // Each notification is handled in turn, and collect waits until its sounds finish: for a
        // Warning or Error the generic warning cue plays first, then any message-specific sound.
        Notifications.collect { notification ->
            if (notification.severityLevel == SeverityLevel.Warning ||
                notification.severityLevel == SeverityLevel.Error) {
                playSequenced(SoundEvent.WarningNotification)
            }

            // Matches the localized text of the message, not a notification type.
            if (notification.message == Phrase.RouteCompleted.localized) {
                markRouteCompleted()
            }

            registry.soundForMessage(notification.message)?.let { playSequenced(it.resId) }
        }
    }

    internal suspend fun collectAircraftEvents(scope: CoroutineScope) {
        // flatMapLatest follows the current remote controller and aircraft; a missing one yields
        // null, which filterNotNull drops.
        rcLink.rc
            .flatMapLatest { rc -> rc?.aircraft?.flatMapLatest { aircraft -> aircraft?.events ?: flowOf(null) } ?: flowOf(null) }
            .filterNotNull()
            .collect { event ->

                val soundEvent = when (event) {
                    Aircraft.Event.CameraTrigger -> SoundEvent.CameraCapture
                    Aircraft.Event.VideoRecordStarted -> SoundEvent.VideoRecordStarted
                    Aircraft.Event.VideoRecordStopped -> SoundEvent.VideoRecordStopped
                    Aircraft.Event.RoutePaused -> SoundEvent.RoutePaused
                    Aircraft.Event.RouteResumed -> {
                        markRouteActive()
                        SoundEvent.RouteResumed
                    }
                    Aircraft.Event.RouteStarted -> {
                        markRouteActive()
                        SoundEvent.RouteStarted
                    }
                    Aircraft.Event.RouteStopped -> SoundEvent.RouteStopped
                    Aircraft.Event.RouteCompleted -> {
                        markRouteCompleted()
                        SoundEvent.RouteCompleted
                    }
                    is Aircraft.Event.ReachWaypoint -> {
                        // Once the route is completed, every waypoint cue is skipped; otherwise
                        // the first waypoint always plays and later ones only when the setting
                        // allows.
                        if (isRouteAlreadyCompleted()) {
                            null
                        } else if (event.isFirst) {
                            SoundEvent.ReachFirstWaypoint
                        } else if (soundSettings.arrivedAtWaypointEnabled.value) {
                            SoundEvent.ReachWaypoint
                        } else {
                            null
                        }
                    }
                    Aircraft.Event.ObstacleDetected -> SoundEvent.ObstacleDetected
                    Aircraft.Event.FlyingToBreakPoint -> SoundEvent.FlyingToBreakPoint
                    Aircraft.Event.ReachedBreakPoint -> SoundEvent.ReachedBreakPoint
                    Aircraft.Event.FlyingToNextWaypoint -> SoundEvent.FlyingToNextWaypoint
                }

                soundEvent?.let {
                    // Later waypoint cues go to the conflated channel, so several arrivals during
                    // one playback collapse into one pending cue; trySend on a conflated channel
                    // does not suspend.
                    if (event is Aircraft.Event.ReachWaypoint && !event.isFirst) {
                        waypointSoundRequests.trySend(Unit)
                    } else {
                        scope.launch { playSequenced(it) }
                    }
                }
            }
    }

    internal suspend fun collectAircraftDisconnectedEvent() {
        // Starts false so having no aircraft at startup plays nothing; for example, null,
        // aircraft, null plays the disconnect cue once.
        var wasConnected = false
        rcLink.rc
            .flatMapLatest { rc -> rc?.aircraft ?: flowOf(null) }
            .distinctUntilChanged()
            .collect { aircraft ->
                if (aircraft != null) {
                    wasConnected = true
                } else if (wasConnected) {
                    wasConnected = false
                    playSequenced(SoundEvent.AircraftDisconnected)
                }
            }
    }

    internal suspend fun collectSkyhubDisconnectedEvent() {
        var wasConnected = false
        // An aircraft without a Skyhub counts as NotConnected, while having no controller or
        // aircraft emits null.
        rcLink.rc
            .flatMapLatest { rc -> rc?.aircraft?.flatMapLatest { aircraft -> aircraft?.skyhub?.connectionState ?: flowOf(Skyhub.ConnectionState.NotConnected) } ?: flowOf(null) }
            .distinctUntilChanged()
            .collect { state ->
                when (state) {
                    is Skyhub.ConnectionState.Connected -> {
                        if (!wasConnected) {
                            playSequenced(SoundEvent.SkyhubConnected)
                            wasConnected = true
                        }
                    }
                    is Skyhub.ConnectionState.NotConnected -> {
                        if (wasConnected) {
                            wasConnected = false
                            playSequenced(SoundEvent.SkyhubDisconnected)
                        }
                    }
                    // Losing the aircraft resets the flag silently, so no Skyhub disconnect cue
                    // plays, but a later Connected plays the connect cue again.
                    null -> wasConnected = false
                }
            }
    }

    internal suspend fun playSequenced(event: SoundEvent) {
        playSequenced(event.resId, event.lane)
    }

    internal suspend fun playQueuedWaypointSounds() {
        // Plays one waypoint cue per conflated request, waiting for each to finish before taking
        // the next.
        waypointSoundRequests
            .receiveAsFlow()
            .collect { playSequenced(SoundEvent.ReachWaypoint) }
    }

    private suspend fun playSequenced(
        resId: Int?,
        lane: SoundEvent.Lane = SoundEvent.Lane.Default
    ) {
        // The setting is read on every request, so turning sound off takes effect for the next
        // cue.
        if (!soundSettings.soundEnabled.value) {
            return
        }

        val sound = sampleLibrary.soundFor(resId) ?: return

        val mutex = when (lane) {
            SoundEvent.Lane.Priority -> priorityMutex
            SoundEvent.Lane.Media -> mediaMutex
            SoundEvent.Lane.Default -> playbackMutex
        }

        mutex.withLock {
            // A sample that is not loaded yet is skipped silently, although the lane lock was
            // still taken.
            if (sampleLibrary.isReady(sound.sampleId)) {
                // Full volume on both channels, priority 0, no loop, normal playback rate.
                soundPool.play(
                    sound.sampleId,
                    MaxVolume,
                    MaxVolume,
                    0,
                    0,
                    1f
                )
                // The lock stays held for the clip length, so the next cue in this lane starts
                // only after this one ends.
                delay(sound.duration)
            }
        }
    }

    @Synchronized
    override fun close() {
        // Cancelling stops every collector and any pending playback coroutine.
        coroutineScope?.cancel()
        coroutineScope = null

        soundPool.release()
    }

    companion object {
        private const val MaxVolume = 1f
    }
}
