/*
 * Tracks whether a DJI product is connected and exposes the current aircraft and a device status
 * as state flows. The init block starts the FPV tip logic, then collects the connection flag; on
 * each change it either tears the aircraft down or builds one, holding aircraftMutex while it
 * does. To build one, it reads the serial number, registers a StatefulAircraft with the
 * StateManager, maps the product model to an AircraftModel and wraps everything in DjiAircraft.
 * deviceState merges FPV tip events with an override that a failed initialization sets. close
 * releases the aircraft and cancels the scope, which stops the connection collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.AircraftModel
import com.dalrevo.facade.vehicle.DeviceState
import com.dalrevo.facade.vehicle.RemoteController
import com.dalrevo.facade.vehicle.UnsupportedVehicleException
import com.dalrevo.persist_state.ArmState
import com.dalrevo.persist_state.StateManager
import com.dalrevo.persist_state.StatefulAircraft
import dji.common.bus.LogicEventBus
import dji.common.product.Model
import dji.internal.logics.FPVTipLogic
import dji.internal.logics.LogicManager
import dji.internal.logics.Message
import dji.keysdk.FlightControllerKey
import dji.keysdk.ProductKey
import dji.sdk.sdkmanager.DJISDKManager
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.commands.ExecutableCommand
import kotlin.time.Duration.Companion.seconds

class DjiRemoteController(
    val sn: String,
    private val applicationCommands: List<ExecutableCommand>,
    private val appSettings: AppSettings,
) : RemoteController {

    /**
     * Null while disconnected or after a failed initialization; the connection collector only
     * writes it while holding aircraftMutex.
     */
    override val aircraft: MutableStateFlow<Aircraft?> = MutableStateFlow(null)

    /**
     * SupervisorJob keeps one failing child coroutine, such as the collector or the deviceState
     * sharing, from cancelling the others.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())
    private val aircraftMutex = Mutex()

    /**
     * While null, FPV tip states pass through unchanged; a non-null value masks them until the
     * next connection change clears it.
     */
    private val deviceStateOverride: MutableStateFlow<DeviceState?> = MutableStateFlow(null)
    /**
     * combine emits only after both sources have a value, so the override's initial null is
     * needed. WhileSubscribed keeps the event bus subscription alive only while deviceState has
     * collectors, and the flow reads Unknown until the first event arrives.
     */
    override val deviceState: StateFlow<DeviceState> = listenDeviceState()
        .combine(deviceStateOverride) { state, stateOverride -> stateOverride ?: state }
        .filterNotNull()
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), DeviceState.Unknown)

    /**
     * Injected lazily, so both are resolved on first use inside the collector rather than at
     * construction.
     */
    private val sdkManager: DJISDKManager by KoinJavaComponent.inject(DJISDKManager::class.java)
    private val stateManager: StateManager by KoinJavaComponent.inject(StateManager::class.java)

    /**
     * Both logics are initialized before startFPVTipLogic is called; listenDeviceState reads the
     * FPVTipEvents this produces from LogicEventBus.
     */
    init {
        val logicManager: LogicManager by KoinJavaComponent.inject(LogicManager::class.java)
        val fPVTipLogic: FPVTipLogic by KoinJavaComponent.inject(FPVTipLogic::class.java)
        logicManager.init()
        fPVTipLogic.init()
        logicManager.startFPVTipLogic()

        coroutineScope.launch {
            // distinctUntilChanged stops a repeated value from re-running teardown or
            // initialization.
            val isAircraftConnected = ProductKey.create(ProductKey.CONNECTION)
                .flow<Boolean>()
                .filterNotNull()
                .distinctUntilChanged()

            // Each real connection change clears any earlier initialization error.
            isAircraftConnected.collect { isConnected ->
                deviceStateOverride.value = null

                // Lock the lateral access to the mutable 'aircraft' value for
                // safe reinitialization.
                aircraftMutex.withLock {
                    // return@collect ends handling of this value only; withLock still releases the
                    // mutex.
                    if (!isConnected) {
                        (aircraft.value as? AutoCloseable)?.close()
                        aircraft.value = null
                        log.info("The aircraft disconnected.")
                        return@collect
                    }

                    try {
                        log.debug("An aircraft is being connected. Initializing...")

                        // Waits at most 10 seconds for the first non-null serial number. A timeout
                        // yields null, and error then throws, which the catch below turns into an
                        // Error device state.
                        val sn = withTimeoutOrNull(10.seconds) {
                            FlightControllerKey.create(FlightControllerKey.SERIAL_NUMBER)
                                .flow<String>()
                                .filterNotNull()
                                .first()
                        } ?: error("Unknown serial number.")

                        // This object exists only for registration with the StateManager;
                        // DjiAircraft receives the resulting stateServer instead.
                        val aircraft = object : StatefulAircraft {

                            override val serialNumber: String
                                get() = sn

                            // Each read builds a new combined flow. For example, with the motors
                            // on, a fly time of 30 and currentTimeMillis at 1,000,000, it emits
                            // Armed(1,000,000 − 30×1000 = 970,000). Two Armed values count as
                            // equal when their armTimeInSeconds match, and any two Disarmed values
                            // count as equal.
                            override val armState: Flow<ArmState>
                                get() = combine(
                                    FlightControllerKey.create(FlightControllerKey.ARE_MOTOR_ON)
                                        .flow<Boolean>()
                                        .filterNotNull(),
                                    FlightControllerKey.create(FlightControllerKey.FLY_TIME_IN_SECONDS)
                                        .flow<Int>()
                                        .filterNotNull(),
                                ) { isArmed, armTimeSeconds ->
                                    if (isArmed) ArmState.Armed(System.currentTimeMillis() - (armTimeSeconds * 1000L))
                                    else ArmState.Disarmed
                                }.distinctUntilChanged { old, new ->
                                    (old is ArmState.Armed && new is ArmState.Armed && old.armTimeInSeconds == new.armTimeInSeconds)
                                            || (old is ArmState.Disarmed && new is ArmState.Disarmed)
                                }
                        }

                        val stateServer = stateManager.registerAircraft(aircraft)

                        // Throws if there is no product or no model, and the catch handles it like
                        // any other initialization failure.
                        val sdkManager = sdkManager.product?.model
                            ?: error("Unknown aircraft model.")

                        // Only MATRICE_300_RTK maps to a model; any other model leads to the throw
                        // below.
                        val aircraftModel: AircraftModel? = when (sdkManager) {
                            Model.MATRICE_300_RTK -> M300Model(appSettings, stateServer)
                            else -> null
                        }

                        if (aircraftModel == null) {
                            throw unsupportedException(sdkManager)
                        }

                        // The existing aircraft is closed and dropped only when its sn and its
                        // model both differ from the new ones. Otherwise it is kept.
                        if (this@DjiRemoteController.aircraft.value != null
                            && this@DjiRemoteController.aircraft.value?.sn != sn
                            && this@DjiRemoteController.aircraft.value?.model != aircraftModel
                        ) {
                            log.info("An aircraft connected: {sn: '$sn', model: '$aircraftModel'}")
                            (this@DjiRemoteController.aircraft.value as? AutoCloseable)?.close()
                            this@DjiRemoteController.aircraft.value = null
                        }

                        // Creates an aircraft only when none is set, so an aircraft kept by the
                        // check above is reused instead of being rebuilt.
                        if (this@DjiRemoteController.aircraft.value == null) {
                            log.info("Aircraft connected: {sn: '$sn', model: '$aircraftModel'}")
                            this@DjiRemoteController.aircraft.value = DjiAircraft.create(
                                sn,
                                aircraftModel,
                                applicationCommands,
                                appSettings,
                                stateServer,
                            )
                        }
                    } catch (init: Throwable) {
                        // Catches every Throwable, including the timeout and an unsupported model.
                        // It publishes the message as the Error override and closes and clears any
                        // aircraft already set.
                        log.error("Vehicle initialization failed.", init)
                        deviceStateOverride.value = DeviceState.Error(init.localizedMessage ?: "Unknown error.")
                        (aircraft.value as? AutoCloseable)?.close()
                        aircraft.value = null
                    }
                }
            }
        }
    }

    /**
     * The plain message and the localized phrase both use the model's displayName.
     */
    private fun unsupportedException(aircraft: Model): UnsupportedVehicleException = UnsupportedVehicleException(
        msg = "${aircraft.displayName} is not supported by the application.",
        msgLocalized = Phrase.AircraftIsUnsupported.createInstance(aircraft.displayName)
    )

    /**
     * Maps GOOD to Success, WARNING to Warning, ERROR and OFFLINE to Error, and any other type to
     * Unknown, each carrying the message title. A failed trySend is only logged.
     */
    private fun listenDeviceState(): Flow<DeviceState?> = callbackFlow {
        val fpvTipEventHandler: (FPVTipLogic.FPVTipEvent) -> Unit = { event ->
            val state = when (event.message.type) {
                Message.Type.GOOD -> DeviceState.Success(event.message.title)
                Message.Type.WARNING -> DeviceState.Warning(event.message.title)
                Message.Type.ERROR,
                Message.Type.OFFLINE -> DeviceState.Error(event.message.title)
                else -> DeviceState.Unknown
            }
            trySend(state)
                .onFailure { exception ->
                    log.error("Error sending device state.", exception)
                }
        }

        // Events are observed on the Android main thread. awaitClose unsubscribes when collection
        // stops, for example when WhileSubscribed loses its last subscriber.
        val subscription = LogicEventBus.getInstance()
            .register(FPVTipLogic.FPVTipEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fpvTipEventHandler)
        awaitClose { subscription.unsubscribe() }
    }


    /**
     * The aircraft is closed before the scope is cancelled, and cancelling the scope also ends the
     * connection collector and the deviceState sharing.
     */
    override fun close() {
        (aircraft.value as? AutoCloseable)?.close()
        aircraft.value = null
        coroutineScope.cancel()
    }

    companion object {
        /**
         * A single logger is shared by all instances.
         */
        private val log: Logger = LoggerFactory.getLogger(DjiRemoteController::class.java)
    }
}
