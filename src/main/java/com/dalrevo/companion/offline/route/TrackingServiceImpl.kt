/*
 * Keeps a Track for each route in step with vehicle progress and persists every change through the
 * track repository. Two inputs drive updates: the mission uploading state collected in init, which
 * sets progress on the route of a newly uploaded mission, and the active route progress flow,
 * which is mapped into tracks and shared with subscribers. Both paths go through persistProgress,
 * which holds a lock while it fetches the cached or stored track with getTrack, updates it and
 * writes it back.
 */
package com.dalrevo.companion.offline.route

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.route.Progress
import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.RouteInfoRepository
import com.dalrevo.companion.route.Track
import com.dalrevo.companion.route.TrackRepository
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.RouteMappingService
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

class TrackingServiceImpl(uploadingState: Flow<MissionUploadingState?>)
	: TrackingService, AutoCloseable {

	/**
	 * SupervisorJob keeps one failing child from cancelling the init collector or the shared
	 * activeTrack flow.
	 */
	private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + logErrors())

	// Tracks are held weakly so that unused ones can be garbage collected.
	private val tracks = mutableMapOf<Route, WeakReference<Track?>>()

	private val trackRepository by inject<TrackRepository>(TrackRepository::class.java)
	private val activeRouteProgressResolver by inject<ActiveRouteProgressResolver>(ActiveRouteProgressResolver::class.java)
	internal val routeMappingService by inject<RouteMappingService>(RouteMappingService::class.java)
	internal val routeRepository by inject<RouteInfoRepository>(RouteInfoRepository::class.java)
	private val routeLibrary by inject<RouteLibrary>(RouteLibrary::class.java)

	private val trackUpdateLock = ReentrantLock()

	init {
		coroutineScope.launch {
			uploadingState
					.filterNotNull()
					.distinctUntilChanged()
					.onStart { emit(MissionUploadingState.Unknown) }
					.collect { uploadingState ->
						when (uploadingState) {
							is MissionUploadingState.Uploaded -> {
								delay(200.milliseconds)
								val routeMap = routeMappingService.getMap(uploadingState.missionId)
								val progressMap = routeMap?.progressMap
								val routeId = routeMap?.routeId

								// A missing map or route id ends handling of this state only; the
								// collector keeps running for later states.
								if (routeId == null) return@collect

								val route = routeRepository.getByGuid(routeId) ?: return@collect
								// With no progress map, or no parent progress at index 0, the
								// route's track is updated to Progress(0f).
								val progress = progressMap?.getParentProgress(0) ?: Progress(0f)
								persistProgress(route, progress)
							}

							MissionUploadingState.NotUploaded,
							MissionUploadingState.Unknown,
							is MissionUploadingState.Uploading -> Unit
						}
					}
		}
	}

	/**
	 * With replay = 1, new subscribers get the latest track, and the upstream stops 5 s after the
	 * last subscriber leaves.
	 */
	override val activeTrack: Flow<Track?> = activeRouteProgressResolver.progressFlow
			.map { progress ->
				progress?.let {
					// Cancellation is rethrown so the coroutine can stop; any other error is
					// logged and emits null, so the shared flow does not end.
					try {
						updateTrack(it)
					} catch (e: CancellationException) {
						throw e
					} catch (e: Throwable) {
						Timber.w("Error while updating actual progress. Ignoring it.")
						Timber.v(e, "Stacktrace:")
						null
					}
				}
			}
			.flowOn(Dispatchers.IO)
			.conflate()
			.shareIn(
					scope = coroutineScope,
					started = SharingStarted.WhileSubscribed(5.seconds),
					replay = 1
			)

	/**
	 * Holds the last route resolved for active progress, so repeated updates for the same guid
	 * skip the repository lookup.
	 */
	@Volatile
	private var lastLoadedActiveRoute: Route? = null

	private fun updateTrack(progress: ActiveRouteProgressResolver.ActiveRouteProgress): Track {
		// If the library has no guid for this route id, a new Track with the progress is returned
		// without being persisted.
		val guid = routeLibrary.getRouteId(progress.routeId)
				?: return Track(progress.progress)
		var route = lastLoadedActiveRoute
		if (route == null || route.guid != guid) {
			route = routeRepository.getByGuid(guid)
		}
		if (route == null) {
			return Track(progress.progress)
		}

		lastLoadedActiveRoute = route
		return persistProgress(route, progress.progress)
	}

	private fun persistProgress(route: Route, progress: Progress): Track {
		// The lock makes each read, update and write one step, so the init collector and the
		// active flow cannot interleave updates to a track.
		return trackUpdateLock.withLock {
			val track = getTrack(route)
			track.update(progress)
			trackRepository.update(track, route)
			track
		}
	}

	/**
	 * Guards the plain map, because getTrack is called both under trackUpdateLock and directly
	 * through the interface.
	 */
	@Synchronized
	override fun getTrack(route: Route): Track {
		var track: Track?
		val ref = tracks[route]
		// A cleared weak reference falls through and the track is reloaded from the repository.
		if (ref != null) {
			track = ref.get()
			if (track != null)
				return track
		}

		track = try {
			trackRepository.getTrack(route)
		} catch (e: TrackRepository.TrackForNotPersistedRoute) {
			Timber.w("Track for the route '${route.name}' not found in repository.")
			Track(Progress(0f))
		}

		tracks[route] = WeakReference(track)
		return track
	}

	override fun close() {
		// Stops the uploading-state collector and the shared activeTrack flow.
		coroutineScope.cancel()
	}
}
