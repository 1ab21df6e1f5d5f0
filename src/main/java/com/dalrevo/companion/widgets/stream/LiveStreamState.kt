/*
 * Exposes the live stream widget's flows: an enabled flag read from preferences, and values taken
 * from whichever aircraft the given flow emits last. The flatMapLatest functions switch to the new
 * aircraft's inner flow on each emission and drop the old one. Only availableLiveStream combines
 * preferences with the aircraft.
 */
package com.dalrevo.companion.widgets.stream

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.dalrevo.companion.widgets.datastore.PreferencesConstants
import com.dalrevo.facade.stream.LiveStream
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.video.Camera
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/*
 * Flows describing the live streaming widget state, derived from the
 * aircraft and its live stream and video attributes. When no aircraft
 * is connected each flow falls back to an empty, offline or null value.
 */
object LiveStreamState {

    /**
     * A missing preference key reads as false, so the widget stays off until the key is written.
     */
    fun widgetEnabled(dataStore: DataStore<Preferences>): Flow<Boolean> =
        dataStore.data.map { it[PreferencesConstants.liveStreamWidgetEnabled] ?: false }

    /**
     * combine waits for both flows to emit once; enabled true with a null aircraft still yields
     * null.
     */
    fun availableLiveStream(
        dataStore: DataStore<Preferences>,
        aircraft: Flow<Aircraft?>
    ): Flow<LiveStream?> =
        combine(widgetEnabled(dataStore), aircraft) { enabled, ac ->
            if (enabled && ac != null) ac.liveStream else null
        }

    /**
     * Supported means the aircraft exposes a live stream at all, whatever its current status.
     */
    fun supported(aircraft: Flow<Aircraft?>): Flow<Boolean> =
        aircraft.map { it?.liveStream != null }

    fun status(aircraft: Flow<Aircraft?>): Flow<LiveStream.Status> =
        aircraft.flatMapLatest { it?.liveStream?.status ?: flowOf(LiveStream.Status.Offline) }

    /**
     * Sources come from the aircraft's video cameras, not from its live stream.
     */
    fun availableSources(aircraft: Flow<Aircraft?>): Flow<List<Camera>> =
        aircraft.flatMapLatest { it?.video?.availableCameras ?: flowOf(emptyList<Camera>()) }

    fun currentSource(aircraft: Flow<Aircraft?>): Flow<Camera.Index?> =
        aircraft.flatMapLatest { it?.liveStream?.source ?: flowOf(null) }

    fun quality(aircraft: Flow<Aircraft?>): Flow<LiveStream.Quality?> =
        aircraft.flatMapLatest { it?.liveStream?.quality ?: flowOf(null) }

    fun bitrate(aircraft: Flow<Aircraft?>): Flow<LiveStream.Bitrate?> =
        aircraft.flatMapLatest { it?.liveStream?.bitrate ?: flowOf(null) }
}
