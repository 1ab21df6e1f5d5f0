/*
 * Turns UCS HCI server calls into suspend functions and exposes any failures as a shared flow. The
 * host and credential flows passed to the constructor are collected in background coroutines into
 * one state flow of connection settings. Each public call goes through withHciSession, which waits
 * for a mutex, opens a fresh connection, authorizes, logs in and runs one or more requests on the
 * IO dispatcher. The connection is closed when the call ends. A host change first asks the server
 * to cancel the recorded in-flight request, then swaps the host. Failures are wrapped, emitted on
 * the exception flow and rethrown to the caller.
 */
package com.dalrevo.ucs.hci.facade

import com.google.protobuf.Message
import com.selsadex.kotlin.logErrors
import com.dalrevo.ucs.client.Client
import com.dalrevo.ucs.client.ClientSession
import com.dalrevo.ucs.client.UcsException
import com.dalrevo.ucs.proto.DomainProto.DomainObjectWrapper
import com.dalrevo.ucs.proto.DomainProto.ElevationData
import com.dalrevo.ucs.proto.DomainProto.Failsafe
import com.dalrevo.ucs.proto.DomainProto.Mission
import com.dalrevo.ucs.proto.DomainProto.MissionVehicle
import com.dalrevo.ucs.proto.DomainProto.PayloadProfile
import com.dalrevo.ucs.proto.DomainProto.PlatformAction
import com.dalrevo.ucs.proto.DomainProto.PlatformPayloadProfile
import com.dalrevo.ucs.proto.DomainProto.ProcessedRoute
import com.dalrevo.ucs.proto.DomainProto.Route
import com.dalrevo.ucs.proto.DomainProto.SegmentDefinition
import com.dalrevo.ucs.proto.DomainProto.User
import com.dalrevo.ucs.proto.DomainProto.Vehicle
import com.dalrevo.ucs.proto.DomainProto.VehicleParameter
import com.dalrevo.ucs.proto.DomainProto.VehicleProfile
import com.dalrevo.ucs.proto.DomainProto.VehicleProfilePayloadProfile
import com.dalrevo.ucs.proto.MessagesProto.CancelOperationRequest
import com.dalrevo.ucs.proto.MessagesProto.GetElevationTilesV2Request
import com.dalrevo.ucs.proto.MessagesProto.GetElevationTilesV2Response
import com.dalrevo.ucs.proto.MessagesProto.GetLicenseRequest
import com.dalrevo.ucs.proto.MessagesProto.GetLicenseResponse
import com.dalrevo.ucs.proto.MessagesProto.GetObjectListRequest
import com.dalrevo.ucs.proto.MessagesProto.GetObjectListResponse
import com.dalrevo.ucs.proto.MessagesProto.GetObjectRequest
import com.dalrevo.ucs.proto.MessagesProto.GetObjectResponse
import com.dalrevo.ucs.proto.MessagesProto.GetRouteListRequest
import com.dalrevo.ucs.proto.MessagesProto.GetRouteListResponse
import com.dalrevo.ucs.proto.MessagesProto.RouteListFilterDto
import com.dalrevo.ucs.proto.MessagesProto.RouteTransferMethod
import com.dalrevo.ucs.proto.MessagesProto.RouteTransferredRequest
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Facade for accessing UCS HCI API through coroutines.
 *
 * Note that requests are executed one at a time, not concurrently (guarded by a mutex)
 *
 * @param hciPort the station's HCI port; a run against a stand-in gives the stand-in's port
 */
class UcsHciFacade(
    activeUcsHost: Flow<InetAddress?>,
    activeCredentials: Flow<IUcsHciFacade.Credentials>,
    hciPort: Int = ConnectionConfiguration.DEFAULT_PORT
) : IUcsHciFacade, AutoCloseable {
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other; close() cancels
     * this scope.
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    /**
     * Held for a whole session, from connect to close, so at most one HCI connection is open at a
     * time.
     */
    private val mutex = Mutex()

    /**
     * Defaults give no replay and no buffer, so emit waits for every current subscriber and the
     * error is dropped when nobody is collecting.
     */
    private val _exception: MutableSharedFlow<Throwable> = MutableSharedFlow()
    override val exception: SharedFlow<Throwable> = _exception.asSharedFlow()

    /**
     * Host starts null, so every call fails the check in withHciSession until the host flow emits
     * a non-null address; default credentials apply until the credentials flow emits.
     */
    private val connectionConfiguration: MutableStateFlow<ConnectionConfiguration> =
        MutableStateFlow(
            ConnectionConfiguration(
                host = null,
                port = hciPort,
                userName = IUcsHciFacade.Credentials.DEFAULT.login,
                password = IUcsHciFacade.Credentials.DEFAULT.password
            )
        )

    /**
     * Written by the client's onRequestSent callback on an IO thread and read by the host
     * collector on the Default dispatcher, hence volatile; null outside a session.
     */
    @Volatile
    private var activeRequestId: Int? = null

    init {
        coroutineScope.launch {
            activeUcsHost.collect { address ->
                if (connectionConfiguration.value.host != null) {
                    // Runs before the host is replaced, so the cancel goes to the host that was
                    // configured before; nothing is sent on the first address, when the old host
                    // is still null.
                    activeRequestId?.let { withHciSession { cancelRequest(it) } }
                }

                log.atTrace().log("Updating HCI host: {}", address)

                // Atomic update that copies the settings and keeps the port and credentials.
                connectionConfiguration.update { old -> old.copy(host = address) }
            }
        }

        coroutineScope.launch {
            activeCredentials.collect { activeCredentials ->
                log.atTrace().log("Updating HCI credentials: {}", activeCredentials.login)

                // Replaces only login and password; the host and port stay as they were.
                connectionConfiguration.update { old ->
                    old.copy(
                        userName = activeCredentials.login,
                        password = activeCredentials.password
                    )
                }
            }
        }
    }

    /**
     * Runs action as an extension on a freshly logged-in session and returns its result. A null
     * host throws IllegalStateException from check, before the try, so it is neither wrapped nor
     * emitted. Any Exception thrown while connecting, logging in or running action becomes an
     * HciFacadeException.
     */
    internal suspend fun <T> withHciSession(action: suspend ClientSessionEx.() -> T): T {
        mutex.withLock {
            // Settings are read once under the lock, so a host or credential change during the
            // session applies only to the next call.
            val conf = connectionConfiguration.value
            check(conf.host != null) { "UgCS is not connected" }

            // use closes the client on both normal return and exception, after the catch and
            // finally below have run.
            return Client(InetSocketAddress(conf.host, conf.port)).use { client ->
                client.onRequestSent = { activeRequestId = it }
                try {
                    // Connect, HCI authorization and login must happen in this order before action
                    // runs; they are blocking calls, so they go to Dispatchers.IO.
                    val result = withContext(Dispatchers.IO) {
                        client.connect()

                        val clientSession = ClientSessionEx(client).apply {
                            authorizeHci()
                            login(conf.userName, conf.password)
                        }

                        action.invoke(clientSession)
                    }

                    result
                } catch (ex: Exception) {
                    // A UcsException with the license-constraint code becomes LicenseViolated; any
                    // other exception becomes General. The original is kept as the cause.
                    val exWrapper = if (ex.isLicenseConstraintError()) {
                        HciFacadeException.LicenseViolated(ex.message, ex)
                    } else {
                        HciFacadeException.General(ex.message, ex)
                    }

                    // Emitted before rethrowing, so subscribers hear of the failure even when the
                    // caller handles it.
                    _exception.emit(exWrapper)

                    throw exWrapper
                } finally {
                    // Cleared so a later host change does not cancel a request that has already
                    // finished.
                    activeRequestId = null
                }
            }
        }
    }

    /**
     * True only for a UcsException whose error code is LICENSE_CONSTRAINT.
     */
    private fun Exception.isLicenseConstraintError(): Boolean =
        (this is UcsException && errorCode == UcsException.ErrorCodes.LICENSE_CONSTRAINT)

    override suspend fun getMission(name: String): Mission {
        return withHciSession {
            // Fetches every mission in one session and matches the name locally, so the first
            // match wins when names repeat. A miss throws NoSuchElementException inside the
            // session, so it arrives wrapped as HciFacadeException.General.
            getMissions().find { mission -> mission.name == name } ?: throw NoSuchElementException()
        }
    }

    /**
     * Inside the lambda the session receiver comes first in resolution, so this calls
     * ClientSessionEx.getMission, not this method again; the same holds for the delegating methods
     * below.
     */
    override suspend fun getMission(id: Int): Mission {
        return withHciSession { getMission(id) }
    }

    override suspend fun getMissions(): List<Mission> {
        return withHciSession { getMissions() }
    }

    override suspend fun getRoute(id: Int): Route {
        return withHciSession { getRoute(id) }
    }

    override suspend fun getRoutes(missionId: Int, vararg vehiclePlatformCode: String): List<Route> {
        // The spread operator passes the platform codes on unchanged; with no codes the filter has
        // none.
        return withHciSession { getRoutes(missionId, *vehiclePlatformCode) }
    }

    override suspend fun getVehicleProfiles(): List<VehicleProfile> {
        return withHciSession { getVehicleProfiles() }
    }

    override suspend fun getElevationData(
        minLat: Double,
        minLon: Double,
        maxLat: Double,
        maxLon: Double
    ): List<ElevationData> {
        return withHciSession { getElevationData(minLat, minLon, maxLat, maxLon) }
    }

    override suspend fun processRoute(route: Route): ProcessedRoute {
        return withHciSession {
            processRoute(route)
        }
    }

    override suspend fun isLicenseActivated(): Boolean {
        return withHciSession {
            isLicenseActivated()
        }
    }

    override suspend fun getPayloadProfile(id: Int): PayloadProfile {
        return withHciSession {
            getPayloadProfile(id)
        }
    }

    override suspend fun reportRouteTransferred(routeId: Int) {
        return withHciSession { reportRouteTransferred(routeId) }
    }

    /**
     * Adds requests to ClientSession and builds each one from the inherited client and clientId.
     * The lists below name, by proto simple class name, dependency types the server should leave
     * out when refreshing.
     */
    internal class ClientSessionEx(client: Client) : ClientSession(client) {
        private val excludedEntitiesForMissionRequest = listOf(
            SegmentDefinition::class.java.simpleName,
            VehicleProfilePayloadProfile::class.java.simpleName,
            VehicleParameter::class.java.simpleName,
            SegmentDefinition::class.java.simpleName,
            Failsafe::class.java.simpleName,
            User::class.java.simpleName,
            PlatformAction::class.java.simpleName,
            PlatformPayloadProfile::class.java.simpleName,
            Vehicle::class.java.simpleName,
        )

        private val excludeEntitiesForRouteListRequest = listOf(
            MissionVehicle::class.java.simpleName,
            User::class.java.simpleName,
            SegmentDefinition::class.java.simpleName,
            Failsafe::class.java.simpleName,
            VehicleParameter::class.java.simpleName,
            PlatformAction::class.java.simpleName,
            PlatformPayloadProfile::class.java.simpleName,
            Vehicle::class.java.simpleName,
        )

        private val excludedEntitiesForVehicleProfile = listOf(
            VehicleProfilePayloadProfile::class.java.simpleName,
            VehicleParameter::class.java.simpleName,
            PlatformAction::class.java.simpleName,
            PlatformPayloadProfile::class.java.simpleName,
        )

        private val excludedEntitiesForPayloadProfile = listOf(
            PlatformPayloadProfile::class.java.simpleName,
        )

        /**
         * The response is cast directly; a different response type would throw ClassCastException.
         */
        fun getLicense(): GetLicenseResponse {
            val request = GetLicenseRequest.newBuilder().setClientId(clientId).build()

            return client.execute(request) as GetLicenseResponse
        }

        /**
         * The transfer method is always RTM_MCL_UPLOAD; the response is ignored.
         */
        fun reportRouteTransferred(routeId: Int) {
            val request = RouteTransferredRequest.newBuilder()
                .setClientId(clientId)
                .setRouteId(routeId)
                .setTransferMethod(RouteTransferMethod.RTM_MCL_UPLOAD)
                .build()

            client.execute(request)
        }

        /**
         * Any license name other than exactly "Open" counts as activated, so a name of "open"
         * returns true.
         */
        fun isLicenseActivated(): Boolean {
            return getLicense().licensePermissions.licenseName != "Open"
        }

        /**
         * No dependency refresh is requested here, unlike getRoute and getPayloadProfile.
         */
        fun getMission(id: Int): Mission {
            return (client.execute(
                GetObjectRequest.newBuilder()
                    .setClientId(clientId)
                    .setObjectId(id)
                    .setObjectType(Mission::class.java.simpleName).build()
            ) as GetObjectResponse).`object`.mission
        }

        /**
         * Dependencies are refreshed except for the types in excludedEntitiesForMissionRequest;
         * each wrapper is unwrapped to its mission field.
         */
        fun getMissions(): List<Mission> {
            val request = GetObjectListRequest.newBuilder()
                .setClientId(clientId)
                .setObjectType(Mission::class.java.simpleName)
                .setRefreshDependencies(true)
                .addAllRefreshExcludes(excludedEntitiesForMissionRequest)
                .build()

            return (client.execute(request) as GetObjectListResponse).objectsList.map {
                it.mission
            }
        }

        /**
         * Filters by mission id and by the given vehicle platform codes.
         */
        fun getRoutes(missionId: Int, vararg vehiclePlatformCode: String): List<Route> {
            val filter = RouteListFilterDto.newBuilder()
                .setMissionId(missionId)
                .addAllVehiclePlatformCode(vehiclePlatformCode.toList())
                .build()

            val request = GetRouteListRequest.newBuilder()
                .setClientId(clientId)
                .setFilter(filter)
                .build()

            return (client.execute(request) as GetRouteListResponse).routesList
        }

        /**
         * Like getMissions, but for vehicle profiles with their own exclude list.
         */
        fun getVehicleProfiles(): List<VehicleProfile> {
            val request = GetObjectListRequest.newBuilder()
                .setClientId(clientId)
                .setObjectType(VehicleProfile::class.java.simpleName)
                .setRefreshDependencies(true)
                .addAllRefreshExcludes(excludedEntitiesForVehicleProfile)
                .build()

            return (client.execute(request) as GetObjectListResponse).objectsList.map {
                it.vehicleProfile
            }
        }

        /**
         * Refreshes dependencies except for those in excludeEntitiesForRouteListRequest, then
         * unwraps the route field.
         */
        fun getRoute(routeId: Int): Route {
            return (client.execute(
                GetObjectRequest
                    .newBuilder()
                    .setClientId(clientId)
                    .setObjectId(routeId)
                    .setRefreshDependencies(true)
                    .addAllRefreshExcludes(excludeEntitiesForRouteListRequest)
                    .setObjectType(Route::class.java.simpleName)
                    .build()
            ) as GetObjectResponse).`object`.route
        }

        /**
         * Refresh excludes only PlatformPayloadProfile.
         */
        fun getPayloadProfile(id: Int): PayloadProfile {
            return (client.execute(
                GetObjectRequest
                    .newBuilder()
                    .setClientId(clientId)
                    .setObjectId(id)
                    .setRefreshDependencies(true)
                    .addAllRefreshExcludes(excludedEntitiesForPayloadProfile)
                    .setObjectType(PayloadProfile::class.java.simpleName)
                    .build()
            ) as GetObjectResponse).`object`.payloadProfile
        }

        /**
         * Returns the raw wrappers for any type, with no refresh excludes.
         */
        override fun getObjectList(
            objectType: Class<out Message>,
            refreshDependencies: Boolean
        ): List<DomainObjectWrapper> {
            val request = GetObjectListRequest.newBuilder()
                .setClientId(clientId)
                .setObjectType(objectType.simpleName)
                .setRefreshDependencies(refreshDependencies)
                .build()

            return (client.execute(request) as GetObjectListResponse).objectsList
        }

        /**
         * Uses the longer elevation timeout, 3 minutes, or 180000 ms, because a large bounding box
         * may take longer to serve.
         */
        fun getElevationData(
            minLat: Double,
            minLon: Double,
            maxLat: Double,
            maxLon: Double
        ): List<ElevationData> {
            val request = GetElevationTilesV2Request.newBuilder()
                .setMinLatitude(minLat)
                .setMinLongitude(minLon)
                .setMaxLatitude(maxLat)
                .setMaxLongitude(maxLon)
                .setClientId(clientId)
                .build()

            return (client.execute(
                request,
                ELEVATION_TILES_REQUEST_TIMEOUT.inWholeMilliseconds
            ) as GetElevationTilesV2Response).dataList
        }

        // Asks the server to cancel the operation started by the given request
        fun cancelRequest(requestId: Int) {
            // Sets no clientId, unlike the other requests, and waits up to
            // DEFAULT_REQUEST_TIMEOUT, 60000 ms.
            client.execute(
                CancelOperationRequest
                    .newBuilder()
                    .setRequestId(requestId)
                    .build(),
                DEFAULT_REQUEST_TIMEOUT.inWholeMilliseconds
            )
        }
    }

    /**
     * Stops only the host and credential collectors. Sessions started from callers' coroutines do
     * not run in this scope and are not cancelled.
     */
    override fun close() {
        coroutineScope.cancel()
    }

    companion object {
        /**
         * Timeouts are converted to milliseconds when passed to client.execute.
         */
        private val DEFAULT_REQUEST_TIMEOUT = 1.minutes
        private val ELEVATION_TILES_REQUEST_TIMEOUT = 3.minutes

        val log: Logger = LoggerFactory.getLogger(UcsHciFacade::class.java)
    }
}
