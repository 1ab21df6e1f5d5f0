/*
 * Adapts the DJI RTK manager of the aircraft to the Rtk facade by turning DJI listeners into
 * StateFlows that are shared eagerly in a private coroutine scope. The raw DJI RTK state feeds two
 * outputs: rtkInfo, through adaptDjiRtkStateToRtkInfo, which also writes satelliteCount, and
 * state, which also takes the connection key and whichever service state the current mode selects.
 * At construction the class reads the reference source configured on the autopilot and applies it,
 * then polls two flags every 500 ms. setMode and updateNtripSettings push changes back to DJI, and
 * close cancels the scope, which stops every collector and polling loop.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import com.dalrevo.dji.msdk4.facade.getMaintenanceRtkEnabled
import com.dalrevo.dji.msdk4.facade.getRTKReferenceStationSource
import com.dalrevo.dji.msdk4.facade.listenBaseStationConnectionState
import com.dalrevo.dji.msdk4.facade.listenNtripServiceState
import com.dalrevo.dji.msdk4.facade.listenReferenceStationSource
import com.dalrevo.dji.msdk4.facade.listenRtkState
import com.dalrevo.dji.msdk4.facade.toMode
import com.dalrevo.facade.rtk.Location
import com.dalrevo.facade.rtk.NtripSettings
import com.dalrevo.facade.rtk.Rtk
import com.dalrevo.facade.rtk.RtkInfo
import com.dalrevo.facade.rtk.RtkMode
import com.dalrevo.facade.rtk.RtkPositioning
import com.dalrevo.facade.rtk.RtkState
import com.dalrevo.facade.rtk.StandardDeviation
import com.dalrevo.facade.rtk.StationSatelliteCount

import dji.common.flightcontroller.PositioningSolution
import dji.common.flightcontroller.RTKState
import dji.common.flightcontroller.rtk.NetworkServiceSettings
import dji.common.flightcontroller.rtk.NetworkServiceState
import dji.common.flightcontroller.rtk.RTKBaseStationInformation
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource
import dji.common.flightcontroller.rtk.ReferenceStationSource
import dji.keysdk.FlightControllerKey
import dji.sdk.flightcontroller.RTK
import dji.sdk.network.RTKNetworkServiceProvider

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * _ntripSettings is a var because updateNtripSettings replaces it; while it is null,
 * setMode(NTRIP) starts the service with a default NtripSettings() and reports any failure as
 * Rtk.EmptyNtripSettings.
 */
class M300Rtk(
    private var _ntripSettings: NtripSettings? = null,
    private val rtkManager: RTK
) : Rtk, AutoCloseable {

    /**
     * Koin resolves this lazily, but rtkNetworkServiceState reads it during construction, so the
     * provider must already be registered in Koin when an instance is created.
     */
    private val rtkNetworkServiceProvider: RTKNetworkServiceProvider by KoinJavaComponent.inject(RTKNetworkServiceProvider::class.java)

    /**
     * Holds the values that state combines before mapRtkState converts them; being a data class,
     * identical snapshots compare equal, which lets distinctUntilChanged drop repeats.
     */
    data class State(
        val connected: Boolean,
        val fixed: Boolean,
        val serviceDisabled: Boolean,
        val description: String,
        val serviceConnected: Boolean,
    )

    /**
     * SupervisorJob keeps one failing child, such as a polling loop or the startup mode read, from
     * cancelling the other children or the shared flows.
     */
    private val coroutineScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + logErrors()
    )

    data class ServiceState(
        val isRtkConnected: Boolean,
        val isRtkDisabled: Boolean,
        val description: String
    )

    /**
     * With SharingStarted.Eagerly, collection starts at construction and the value stays null
     * until the provider first reports a state, so state can combine it right away.
     */
    private val rtkNetworkServiceState = rtkNetworkServiceProvider.listenNtripServiceState()
        .mapNtripServiceState()
        .stateIn(coroutineScope, SharingStarted.Eagerly, initialValue = null)

    private val rtkBaseStationConnectionState = rtkManager.listenBaseStationConnectionState()
        .mapBaseStationConnectionState()
        .stateIn(coroutineScope, SharingStarted.Eagerly, initialValue = null)

    /**
     * A single DJI RTK state listener is registered here, and both state and rtkInfo collect from
     * this shared flow.
     */
    private val djiRtkState: StateFlow<RTKState?> = rtkManager.listenRtkState()
        .stateIn(coroutineScope, SharingStarted.Eagerly, initialValue = null)

    /**
     * Reflects the reference source the aircraft reports, starting as UNKNOWN; setMode does not
     * write to it, so it changes only when the listener emits.
     */
    override val mode: StateFlow<RtkMode> = rtkManager
        .listenReferenceStationSource()
        .mapReferenceStationSource()
        .stateIn(coroutineScope, SharingStarted.Eagerly, RtkMode.UNKNOWN)

    /**
     * combine emits only after every source has emitted once. The connection key is filtered for
     * non-null, so state stays RtkState.Other.Unknown until that key reports a value. A null RTK
     * state counts as not fixed.
     */
    override val state: StateFlow<RtkState> = combine(
        FlightControllerKey.createRTKKey(FlightControllerKey.IS_RTK_CONNECTED).flow<Boolean>().filterNotNull(),
        djiRtkState,
        combine(rtkNetworkServiceState, rtkBaseStationConnectionState, mode) { networkServiceState, baseStationConnectionState, rtkMode ->
            when (rtkMode) {
                // Only NTRIP and D_RTK pick a service state; in any other mode serviceState is
                // null, so serviceDisabled and serviceConnected become false and description
                // becomes empty.
                RtkMode.NTRIP -> networkServiceState
                RtkMode.D_RTK -> baseStationConnectionState
                else -> null
            }
        },
    ) { isRtkConnected, rtkState, serviceState ->
        State(
            connected = isRtkConnected,
            fixed = rtkState?.positioningSolution == PositioningSolution.FIXED_POINT,
            serviceDisabled = serviceState?.isRtkDisabled ?: false,
            description = serviceState?.description.orEmpty(),
            serviceConnected = serviceState?.isRtkConnected ?: false,
        )
    }
        .distinctUntilChanged()
        .mapRtkState()
        .stateIn(coroutineScope, SharingStarted.Eagerly, RtkState.Other.Unknown)

    /**
     * These three are written only inside this class: the first two by the polling loops in init,
     * satelliteCount by adaptDjiRtkStateToRtkInfo.
     */
    override val isPositioningEnabled = MutableStateFlow(false)
    override val isDisconnectAfterTimeOutEnabled = MutableStateFlow(false)
    override val satelliteCount = MutableStateFlow(0)

    /**
     * A null state returns the shared empty RtkInfo and leaves satelliteCount unchanged; otherwise
     * each nested DJI value that is missing falls back to a default-constructed facade value or a
     * count of 0.
     */
    internal fun adaptDjiRtkStateToRtkInfo(djiRtkState: RTKState?): RtkInfo {
        if (djiRtkState == null) {
            return initialRtkInfo
        }

        // Latitude and longitude come from the location object, while altitude comes from a
        // separate field on the RTK state.
        val baseStationLocation = djiRtkState
            .baseStationLocation
            ?.let { location ->
                Location(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    altitude = djiRtkState.baseStationAltitude.toDouble(),
                )
            } ?: Location()

        val baseStationFusionHeading = djiRtkState.fusionHeading.toDouble()

        val mobileStationLocation = djiRtkState
            .mobileStationLocation
            ?.let { location ->
                Location(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    altitude = djiRtkState.mobileStationAltitude.toDouble(),
                )
            } ?: Location()

        val mobileStationStandardDeviation = djiRtkState
            .mobileStationStandardDeviation
            ?.let { stdDeviation ->
                StandardDeviation(
                    latitudeDeviation = stdDeviation.stdLatitude.toDouble(),
                    longitudeDeviation = stdDeviation.stdLongitude.toDouble(),
                    altitudeDeviation = stdDeviation.stdAltitude.toDouble(),
                )
            } ?: StandardDeviation()

        // Both a null solution and UNKNOWN are logged at debug level and reported as NONE, so
        // callers never see an unknown positioning value.
        val baseStationPositioning = when (val solution = djiRtkState.positioningSolution) {
            null -> {
                log.debug("Unknown DJI RTK position solution: '{}'", solution)
                RtkPositioning.NONE
            }

            PositioningSolution.NONE -> RtkPositioning.NONE
            PositioningSolution.SINGLE_POINT -> RtkPositioning.SINGLE_POINT
            PositioningSolution.FLOAT -> RtkPositioning.FLOAT
            PositioningSolution.FIXED_POINT -> RtkPositioning.FIXED_POINT

            PositioningSolution.UNKNOWN -> {
                log.debug("Unknown DJI RTK position solution: '{}'", solution)
                RtkPositioning.NONE
            }
        }

        val rtkMobileStationInfo1 = StationSatelliteCount(
            gps = djiRtkState.mobileStationReceiver1GPSInfo?.satelliteCount ?: 0,
            beidou = djiRtkState.mobileStationReceiver1BeiDouInfo?.satelliteCount ?: 0,
            glonass = djiRtkState.mobileStationReceiver1GLONASSInfo?.satelliteCount ?: 0,
            galileo = djiRtkState.mobileStationReceiver1GalileoInfo?.satelliteCount ?: 0,
        )

        val rtkMobileStationInfo2 = StationSatelliteCount(
            gps = djiRtkState.mobileStationReceiver2GPSInfo?.satelliteCount ?: 0,
            beidou = djiRtkState.mobileStationReceiver2BeiDouInfo?.satelliteCount ?: 0,
            glonass = djiRtkState.mobileStationReceiver2GLONASSInfo?.satelliteCount ?: 0,
            galileo = djiRtkState.mobileStationReceiver2GalileoInfo?.satelliteCount ?: 0,
        )

        val baseStationReceiverInfo = StationSatelliteCount(
            gps = djiRtkState.baseStationReceiverGPSInfo?.satelliteCount ?: 0,
            beidou = djiRtkState.baseStationReceiverBeiDouInfo?.satelliteCount ?: 0,
            glonass = djiRtkState.baseStationReceiverGLONASSInfo?.satelliteCount ?: 0,
            galileo = djiRtkState.baseStationReceiverGalileoInfo?.satelliteCount ?: 0,
        )

        // For each constellation the larger of the two receivers' counts is taken and the results
        // are summed; for example GPS 12 and 10, GLONASS 5 and 7, and no others give 12 + 7 = 19.
        val mobileStationTotalSatelliteCount = max(rtkMobileStationInfo1.gps, rtkMobileStationInfo2.gps) +
            max(rtkMobileStationInfo1.glonass, rtkMobileStationInfo2.glonass) +
            max(rtkMobileStationInfo1.beidou, rtkMobileStationInfo2.beidou) +
            max(rtkMobileStationInfo1.galileo, rtkMobileStationInfo2.galileo)

        // The base station's satellites are added only while isRTKBeingUsed is true; with the
        // mobile total of 19 above and RTK not in use, satelliteCount becomes 19 whatever the base
        // receiver reports.
        val baseStationTotalSatelliteCount = if(djiRtkState.isRTKBeingUsed) { baseStationReceiverInfo.getAllSatellites() } else { 0 }

        // This side effect runs every time rtkInfo maps a non-null DJI state, so satelliteCount
        // stays in step with rtkInfo.
        satelliteCount.value = mobileStationTotalSatelliteCount + baseStationTotalSatelliteCount

        return RtkInfo(
            baseStationLocation,
            mobileStationLocation,
            baseStationFusionHeading,
            mobileStationStandardDeviation,
            baseStationPositioning,
            rtkMobileStationInfo1,
            rtkMobileStationInfo2,
            baseStationReceiverInfo,
        )
    }

    /**
     * Must stay declared before rtkInfo, because rtkInfo passes it to stateIn during property
     * initialization.
     */
    private val initialRtkInfo = RtkInfo(
        Location(),
        Location(),
        0.0,
        StandardDeviation(),
        RtkPositioning.NONE,
        StationSatelliteCount(),
        StationSatelliteCount(),
        StationSatelliteCount(),
    )

    override val rtkInfo: StateFlow<RtkInfo> = djiRtkState
        .map { adaptDjiRtkStateToRtkInfo(it) }
        .stateIn(coroutineScope, SharingStarted.Eagerly, initialRtkInfo)

    init {
        // Apply the reference station source currently configured on the autopilot.
        coroutineScope.launch {
            // Launched so construction does not wait for the autopilot's answer; mode is a local
            // here and shadows the mode property.
            val mode = rtkManager.getRTKReferenceStationSource().toMode()
            log.debug("Read autopilot RTK Mode: '{}'", mode)
            try {
                // When the autopilot is already in NTRIP mode and no settings were given, the
                // failure is only logged as a warning, and any other exception goes to the scope's
                // context.
                setMode(mode)
            } catch (e: Rtk.EmptyNtripSettings) {
                log.warn(e.message)
            }
        }

        // Poll whether RTK positioning is enabled.
        coroutineScope.launch {
            while (isActive) {
                // Each pass builds the key flow again and takes its first value; comparing with
                // true turns a null answer into false.
                val enabled = FlightControllerKey.createRTKKey(FlightControllerKey.RTK_ENABLED).flow<Boolean>().first()
                isPositioningEnabled.value = enabled == true
                delay(500L)
            }
        }

        // Poll whether disconnect after time out is enabled.
        coroutineScope.launch {
            while (isActive) {
                isDisconnectAfterTimeOutEnabled.value = rtkManager.getMaintenanceRtkEnabled()
                delay(500L)
            }
        }
    }

    override suspend fun enablePositioning(enabled: Boolean) {
        log.debug("Changing enable RTK positioning to '{}'", enabled)
        // Hands the flag and the DJI setter to DjiToFutureAdapter.suspendCoroutine; mode and
        // isPositioningEnabled are not updated here, only by their listener and poller.
        DjiToFutureAdapter.suspendCoroutine(enabled, rtkManager::setRtkEnabled)
    }

    override suspend fun setMode(mode: RtkMode) {
        log.debug("Switching mode to '{}'", mode)
        when (mode) {
            // Positioning is disabled before the reference source is cleared, and the two calls
            // run one after the other because each one suspends.
            RtkMode.NONE -> {
                enablePositioning(false)
                DjiToFutureAdapter.suspendCoroutine(ReferenceStationSource.NONE, rtkManager::setReferenceStationSource)
            }

            // Choosing D_RTK sends nothing to the aircraft.
            RtkMode.D_RTK -> {}

            RtkMode.NTRIP -> {
                try {
                    // Any failure from starting the service becomes Rtk.EmptyNtripSettings when no
                    // settings were ever given; otherwise the original exception is rethrown.
                    M300NtripService.startService(rtkManager, _ntripSettings ?: NtripSettings())
                } catch (e: Throwable) {
                    if (_ntripSettings == null) {
                        throw Rtk.EmptyNtripSettings()
                    }
                    throw e
                }
            }

            RtkMode.UNKNOWN -> {
                // UNKNOWN is only a reported state and cannot be applied; init passes the
                // autopilot's own mode here, so an unknown source read at startup ends in this
                // exception.
                throw IllegalArgumentException("Cannot switch to Unknown mode.")
            }
        }
    }

    // Update DJI custom NTRIP settings.
    // Re-apply the current mode.
    override suspend fun updateNtripSettings(ntripSettings: NtripSettings) {
        // The copy swaps the password for the stub so that the log never shows the real one.
        log.debug("Updating NTRIP settings: {}", ntripSettings.copy(password = PASSWORD_STUB))
        // The settings are stored and sent to DJI before the mode is applied again; if the
        // aircraft has not yet reported a mode, setMode(UNKNOWN) then throws even though the new
        // settings are already saved.
        this._ntripSettings = ntripSettings
        rtkNetworkServiceProvider.setCustomNetworkSettings(ntripSettings.toDji())
        setMode(mode.value)
    }

    override suspend fun enableDisconnectAfterTimeOut(enabled: Boolean) {
        log.debug("Changing disconnect after time out to '{}'.", enabled)
        DjiToFutureAdapter.suspendCoroutine(enabled, rtkManager::setRTKMaintainPositioningAccuracyModeEnabled)
    }

    override fun close() {
        // Cancelling the scope stops the eager flows and the polling loops; the StateFlows keep
        // their last values but no longer update.
        coroutineScope.cancel()
    }

    /**
     * The facade's url field is passed to DJI as the server IP.
     */
    private fun NtripSettings.toDji() = NetworkServiceSettings.Builder()
        .userName(login)
        .ip(url)
        .password(password)
        .mountPoint(mountPoint)
        .port(port)
        .build()

    companion object {

        private const val PASSWORD_STUB = "***"

        internal val log: Logger = LoggerFactory.getLogger(M300Rtk::class.java)

        fun create(ntripSettings: NtripSettings?, rtkManager: RTK): M300Rtk =
            M300Rtk(ntripSettings, rtkManager)
    }
}

/**
 * Each extension wraps its upstream flow in a converter class, so the property chains above read
 * as pipelines.
 */
private fun Flow<NetworkServiceState?>.mapNtripServiceState() = M300RtkChannelStateFlow(this)

private fun Flow<Pair<RTKConnectionStateWithBaseStationReferenceSource?, RTKBaseStationInformation?>>.mapBaseStationConnectionState() =
    M300RtkBaseStationStateFlow(this)

private fun Flow<ReferenceStationSource>.mapReferenceStationSource() = M300RtkModeFlow(this)

private fun Flow<M300Rtk.State>.mapRtkState() = StateToRtkStateFlow(this)
