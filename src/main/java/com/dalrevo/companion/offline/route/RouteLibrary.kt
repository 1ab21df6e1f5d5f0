/*
 * Keeps a local library of routes pulled through the UCS facade and tracks which one is currently
 * open. pullRoute resolves stub messages into full ones, processes and converts the route,
 * downloads elevation data around it, and saves the mission, route info, details, elevation and a
 * reset track into the repositories. Either open overload publishes an OpenedRoute through the
 * openedRoute state flow, which also feeds the route flow, and closeRoute clears it. All
 * repositories and the facade are injected lazily through Koin.
 */
package com.dalrevo.companion.offline.route

import com.google.protobuf.GeneratedMessageV3
import com.dalrevo.companion.adapters.toFacadeObject
import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.MissionRepository
import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.RouteDetailsRepository
import com.dalrevo.companion.route.RouteInfoRepository
import com.dalrevo.companion.route.Track
import com.dalrevo.companion.route.TrackRepository
import com.dalrevo.companion.route.elevation.ElevationData
import com.dalrevo.companion.route.elevation.ElevationRepository
import com.dalrevo.companion.route.elevation.ElevationSourceMetadata
import com.dalrevo.companion.route.elevation.Tile
import com.dalrevo.companion.widgets.map.IRouteLibrary
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.hci.facade.isStub
import com.dalrevo.ucs.proto.DomainProto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber
import java.util.UUID

/**
 * Factor passed to boundingBox.extend, so the elevation request covers a wider box than the
 * route's own bounds.
 */
private const val BOUND_BOX_MULTIPLIER = 1.3

class RouteLibrary :
    IRouteLibrary {
    private val missionRepository: MissionRepository by inject(MissionRepository::class.java)
    private val routeInfoRepository: RouteInfoRepository by inject(RouteInfoRepository::class.java)
    private val routeDetailsRepository: RouteDetailsRepository by inject(RouteDetailsRepository::class.java)

    private val trackRepository: TrackRepository by inject(TrackRepository::class.java)
    private val elevationRepository: ElevationRepository by inject(ElevationRepository::class.java)
    private val missionStorage: RouteMappingService by inject(RouteMappingService::class.java)
    private val routeTransferReporter: RouteTransferReporter by inject(RouteTransferReporter::class.java)

    internal val hciFacade: IUcsHciFacade by inject(IUcsHciFacade::class.java)

    /**
     * Single holder of the open route; null means no route is open, which is also the starting
     * state.
     */
    private val _openedRoute = MutableStateFlow<OpenedRoute?>(null)

    val openedRoute: StateFlow<OpenedRoute?> = _openedRoute.asStateFlow()

    /**
     * Follows openedRoute and emits null whenever no route is open.
     */
    override val route: Flow<Route?> = _openedRoute.map { it?.route }

    fun open(routeIdentifier: RouteIdentifier<*>): OpenedRoute {
        // Collects the routes of every stored mission, so the lookup is a linear scan over the
        // whole library.
        val routes: List<Route> = missionRepository.list()
            .flatMap { routeInfoRepository.list(it) }

        // first throws NoSuchElementException when no stored route matches the identifier.
        val route = routes.first { routeIdentifier.getFrom(it) == routeIdentifier.value }
        // Mission actions come from the details repository, so they are attached before the route
        // is published.
        route.setAllMissionActions(routeDetailsRepository.get(route))
        return open(route)
    }

    /**
     * Replaces any route opened earlier, and a new elevation service is created on each call.
     */
    fun open(route: Route): OpenedRoute {
        val openedRoute = OpenedRoute(
            route = route,
            elevationService = elevationRepository.createElevationService(route)
        )
        _openedRoute.value = openedRoute
        return openedRoute
    }

    fun closeRoute() {
        _openedRoute.value = null
    }

    class OperationProgress<T>(val stage: T, val stageProgress: Progress = Progress.Unknown)

    sealed class Progress {
        data object Unknown : Progress()

        /**
         * The range check runs on construction, so a value such as 1.5f throws
         * IllegalArgumentException.
         */
        data class Percentage(val value: Float) : Progress() {
            init {
                require(value in 0f..1f) { "Value must be in range 0..1 inclusive." }
            }
        }
    }

    /**
     * Throws IllegalArgumentException for an unknown id before anything is deleted.
     */
    fun deleteRoute(id: Int) {
        val route = routeInfoRepository.get(id)
            ?: throw IllegalArgumentException("Route #$id does not exist in the route library.")

        // The route is removed first, so hasRoutes below sees only the mission's remaining routes.
        routeInfoRepository.delete(id)

        val mission = route.mission!!
        if (!routeInfoRepository.hasRoutes(mission)) {
            Timber.d("Deleting mission, because last route was deleted: ${mission.name}.")
            missionRepository.delete(mission)
        }
    }

    sealed class RouteIdentifier<T> {
        /**
         * Matches routes by comparing value with route.ucsId through getFrom.
         */
        data class UcsId(
            override val value: Int,
        ) : RouteIdentifier<Int>() {
            override fun getFrom(route: Route): Int = route.ucsId
        }

        abstract val value: T
        abstract fun getFrom(route: Route): T
    }

    enum class RoutePullingStage {
        ProcessingRoute,
        DownloadingElevations,
    }

    /**
     * @param protoRoute Route to pull. It is fetched from the server first when it is a stub.
     * */
    suspend fun pullRoute(
        protoRoute: DomainProto.Route,
        progressHandler: ProgressHandler<RoutePullingStage>? = null,
    ): Route {
        // Stage reports carry no percentage, only which stage has started.
        reportStage(RoutePullingStage.ProcessingRoute, progressHandler)

        // The mission check runs after stub resolution, so it applies to the fetched route and not
        // to the stub.
        val route = protoRoute.orIfStub { hciFacade.getRoute(it.id) }
        require(route.hasMission()) { "Route must be attached to a mission." }

        val processedRoute = hciFacade.processRoute(route)
        Timber.v("Processed route: %s", processedRoute)

        reportStage(RoutePullingStage.DownloadingElevations, progressHandler)

        /**
         * Payload profiles already fetched during this pull, so each one is requested only once.
         * */
        val resolvedPayloadProfiles = mutableMapOf<Int, DomainProto.PayloadProfile>()
        // Receives both the processed route and the original proto route, with payload profiles
        // looked up through the cache.
        val resultRoute = processedRoute.toFacadeObject(
            route = route,
            resolvePayloadProfile = { ucsId ->
                resolvedPayloadProfiles.getOrPut(ucsId) {
                    hciFacade.getPayloadProfile(ucsId)
                }
            }
        )
        Timber.v("Result route: %s", resultRoute)

        // The extended box's min and max corners become the latitude and longitude limits of the
        // elevation request.
        val box = resultRoute.boundingBox.extend(BOUND_BOX_MULTIPLIER)

        val elevationData = hciFacade.getElevationData(
            box.minLocation.lat, box.minLocation.lon,
            box.maxLocation.lat, box.maxLocation.lon,
        ).map { protoElevationData ->
            ElevationData(
                metadata = protoElevationData.metadata.adapt(),
                geoServerUri = protoElevationData.geoServerUri,
                tiles = protoElevationData.tilesList.map { tile -> tile.adapt() },
            )
        }

        // The mission may also be a stub inside a full route, so it is resolved separately by its
        // id.
        val mission = route.mission.orIfStub { hciFacade.getMission(it.id) }

        // The mission is saved before its route, then details, elevation and track are written for
        // that same route.
        missionRepository.saveOrUpdate(mission.toFacadeObject())
        routeInfoRepository.saveOrUpdate(resultRoute)
        routeDetailsRepository.saveOrUpdate(resultRoute)
        elevationRepository.saveOrUpdate(resultRoute, elevationData)
        // Track progress is reset to 0, so a route that is pulled again starts
        // without earlier progress.
        trackRepository.update(
            track = Track(progress = com.dalrevo.companion.route.Progress(0F)),
            route = resultRoute
        )

        // Runs only after every repository write has returned without throwing.
        routeTransferReporter.report(resultRoute.ucsId)

        return resultRoute
    }

    override fun getRouteId(missionId: Int): UUID? {
        return missionStorage.getRouteId(missionId)
    }

    private fun reportStage(
        stage: RoutePullingStage,
        handler: ProgressHandler<RoutePullingStage>?
    ) {
        // Does nothing when no handler is given.
        handler?.onProgressChanged(OperationProgress(stage))
    }

    fun interface ProgressHandler<T> {
        fun onProgressChanged(newProgress: OperationProgress<T>)
    }

    /**
     * Keeps a message that is already complete and calls otherwise only for a stub, passing the
     * stub so its id can be read.
     */
    private inline fun <T : GeneratedMessageV3> T.orIfStub(otherwise: (T) -> T): T {
        return if (isStub()) otherwise(this) else this
    }

    fun contains(mission: Mission): Boolean {
        return missionRepository.contains(mission.id)
    }

    fun clear() {
        // Deletes every mission returned by list, one at a time.
        missionRepository.list().forEach(missionRepository::delete)
    }

    companion object {
        /**
         * Copies the proto elevation metadata field by field into the library's own type.
         */
        private fun DomainProto.ElevationSourceMetadata.adapt(): ElevationSourceMetadata =
            ElevationSourceMetadata(
                access = access,
                pyramidBaseLevel = pyramidBaseLevel,
                version = version,
            )

        /**
         * The tile's byte payload is copied into a plain ByteArray next to its easting and
         * northing.
         */
        private fun DomainProto.Tile.adapt(): Tile = Tile(
            data = data.toByteArray(),
            easting = easting,
            northing = northing,
        )
    }
}
