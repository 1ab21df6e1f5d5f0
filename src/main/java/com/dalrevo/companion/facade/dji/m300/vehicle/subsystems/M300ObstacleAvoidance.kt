/*
 * Adapts the aircraft's flight assistant to the shared ObstacleAvoidance interface by turning
 * polled reads into state flows and interface calls into flight assistant writes. At construction,
 * loops in one coroutine scope read the horizontal, upward and downward warning and braking
 * distances, plus the horizontal and upward enabled switches. Each loop repeats after a 200 ms
 * wait and publishes into its own MutableStateFlow, which the overridden properties expose
 * read-only. Warning distance writes go through per-direction channels that throttled loops drain,
 * while the enabled switches and braking distances are written directly and awaited. close()
 * cancels the loops and then the whole scope.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import com.dalrevo.companion.facade.dji.m300.tools.getBrakingDistance
import com.dalrevo.companion.facade.dji.m300.tools.getHorizontalVisionObstacleAvoidanceEnabled
import com.dalrevo.companion.facade.dji.m300.tools.getWarningDistance
import com.dalrevo.companion.facade.dji.m300.tools.listenDownwardObstacleEnabled
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import dji.common.flightcontroller.flightassistant.PerceptionInformation.DJIFlightAssistantObstacleSensingDirection
import dji.sdk.flightcontroller.FlightAssistant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.java.KoinJavaComponent

/**
 * Only Break and Disabled are offered, and setAvoidanceType carries out Break by turning on both
 * the horizontal and upward vision avoidance switches.
 */
class M300ObstacleAvoidance : ObstacleAvoidance(
    availableAvoidanceTypes = listOf(
        AvoidanceType.Break,
        AvoidanceType.Disabled
    ),
), AutoCloseable {

    /**
     * SupervisorJob keeps one failed loop or async change from cancelling its sibling coroutines;
     * every loop started in init and the async in setAvoidanceType run here on
     * Dispatchers.Default.
     */
    private val coroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    /**
     * Resolved lazily through Koin on first access, which is the requireNotNull in init, before
     * any loop starts.
     */
    private val flightAssistant: FlightAssistant by KoinJavaComponent.inject(FlightAssistant::class.java)

    /**
     * These flows start at null, meaning not yet read, and change only on a successful read.
     * Subscribers therefore see null until the first poll succeeds, and the last good value after
     * any later failures.
     */
    private val _horizontalAvoidanceEnabled = MutableStateFlow<Boolean?>(null)
    private val _horizontalAvoidanceBrakingDistance = MutableStateFlow<Double?>(null)
    private val _horizontalAvoidanceWarningDistance = MutableStateFlow<Double?>(null)
    private val _upwardAvoidanceBrakingDistance = MutableStateFlow<Double?>(null)
    private val _upwardAvoidanceWarningDistance = MutableStateFlow<Double?>(null)
    private val _downwardAvoidanceBrakingDistance = MutableStateFlow<Double?>(null)
    private val _downwardAvoidanceWarningDistance = MutableStateFlow<Double?>(null)
    /**
     * Unlike the other state flows, this one starts at false, so isUpwardAvoidanceEnabled reports
     * disabled rather than unknown until the first read lands.
     */
    private val _upwardObstacleAvoidanceEnabled = MutableStateFlow(false)

    // Warning distance requests keep only the latest value and are applied at a throttled rate.
    private val horizontalWarningDistanceChannel = Channel<Float>(
        capacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Because the buffer holds only the newest value, send on these channels returns without
     * waiting for the drone. The caller of a warning distance setter is never told whether the
     * write later failed.
     */
    private val upwardWarningDistanceChannel = Channel<Float>(
        capacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val downwardWarningDistanceChannel = Channel<Float>(
        capacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * These handles let close() cancel each loop individually; cancelling the scope at the end of
     * close() also reaches them.
     */
    private var horizontalAvoidanceEnabledListenJob: Job? = null
    private var horizontalAvoidanceWarningDistanceListenJob: Job? = null
    private var horizontalAvoidanceBrakingDistanceListenJob: Job? = null
    private var upwardAvoidanceWarningDistanceListenJob: Job? = null
    private var upwardAvoidanceBrakingDistanceListenJob: Job? = null
    private var downwardAvoidanceWarningDistanceListenJob: Job? = null
    private var downwardAvoidanceBrakingDistanceListenJob: Job? = null
    private var horizontalWarningDistanceListenerJob: Job? = null
    private var upwardWarningDistanceListenerJob: Job? = null
    private var downwardWarningDistanceListenerJob: Job? = null
    private var upwardObstacleAvoidanceEnabledJob: Job? = null

    /**
     * Runs after the fields above, since Kotlin initializes in declaration order. The channels and
     * state flows must exist before these loops touch them, and the overridden properties below
     * are only assigned after init finishes.
     */
    init {
        requireNotNull(flightAssistant) { "FlightAssistant is not available" }
        // Each read loop has the same shape: read, publish on success, wait
        // TelemetryUpdateFrequency, and repeat until cancelled. The wait starts after the read, so
        // a read taking 50 ms gives a cycle of about 250 ms.
        horizontalAvoidanceEnabledListenJob = coroutineScope.launch {
            while (isActive) {
                // A thrown read is swallowed by runCatching, and the flow keeps its previous
                // value.
                runCatching { flightAssistant.getHorizontalVisionObstacleAvoidanceEnabled() }
                    .onSuccess { _horizontalAvoidanceEnabled.emit(it) }
                delay(TelemetryUpdateFrequency)
            }
        }

        horizontalAvoidanceWarningDistanceListenJob = coroutineScope.launch {
            while (isActive) {
                // A failed read is skipped, so the flow keeps its last known value instead of going
                // back to null.
                runCatching { flightAssistant.getWarningDistance(
                    DJIFlightAssistantObstacleSensingDirection.Horizontal,
                ) }.getOrNull()?.let { warningDistance ->
                    _horizontalAvoidanceWarningDistance.emit(warningDistance.toDouble())
                }
                delay(TelemetryUpdateFrequency)
            }
        }

        // The same pattern is used for braking distance. Horizontal, upward and downward each get
        // their own warning and braking loop, six in all, so a slow read in one does not delay the
        // others.
        horizontalAvoidanceBrakingDistanceListenJob = coroutineScope.launch {
            while (isActive) {
                runCatching { flightAssistant.getBrakingDistance(
                    DJIFlightAssistantObstacleSensingDirection.Horizontal,
                ) }.getOrNull()?.let { brakingDistance ->
                    _horizontalAvoidanceBrakingDistance.emit(brakingDistance.toDouble())
                }
                delay(TelemetryUpdateFrequency)
            }
        }

        upwardAvoidanceWarningDistanceListenJob = coroutineScope.launch {
            while (isActive) {
                runCatching { flightAssistant.getWarningDistance(
                    DJIFlightAssistantObstacleSensingDirection.Upward,
                ) }.getOrNull()?.let { warningDistance ->
                    _upwardAvoidanceWarningDistance.emit(warningDistance.toDouble())
                }
                delay(TelemetryUpdateFrequency)
            }
        }

        upwardAvoidanceBrakingDistanceListenJob = coroutineScope.launch {
            while (isActive) {
                runCatching { flightAssistant.getBrakingDistance(
                    DJIFlightAssistantObstacleSensingDirection.Upward,
                ) }.getOrNull()?.let { brakingDistance ->
                    _upwardAvoidanceBrakingDistance.emit(brakingDistance.toDouble())
                }
                delay(TelemetryUpdateFrequency)
            }
        }

        downwardAvoidanceWarningDistanceListenJob = coroutineScope.launch {
            while (isActive) {
                runCatching { flightAssistant.getWarningDistance(
                    DJIFlightAssistantObstacleSensingDirection.Downward,
                ) }.getOrNull()?.let { warningDistance ->
                    _downwardAvoidanceWarningDistance.emit(warningDistance.toDouble())
                }
                delay(TelemetryUpdateFrequency)
            }
        }
        downwardAvoidanceBrakingDistanceListenJob = coroutineScope.launch {
            while (isActive) {
                runCatching { flightAssistant.getBrakingDistance(
                    DJIFlightAssistantObstacleSensingDirection.Downward,
                ) }.getOrNull()?.let { brakingDistance ->
                    _downwardAvoidanceBrakingDistance.emit(brakingDistance.toDouble())
                }
                delay(TelemetryUpdateFrequency)
            }
        }

        // Write loop for the horizontal warning distance; the upward and downward loops below do
        // the same for their directions.
        horizontalWarningDistanceListenerJob = coroutineScope.launch {
            while (isActive) {
                // Waiting before receive sets the throttle, because values sent during the wait
                // overwrite each other and only the last one is taken. For example, sends of 5, 6
                // and 7 within 150 ms of the wait starting leave only 7 to be applied.
                delay(TelemetryUpdateFrequency)
                // Suspends here when nothing is pending, so an idle loop does no work.
                val warningDistance = horizontalWarningDistanceChannel.receive()
                try {
                    // The requested value goes to setMaxPerceptionDistance for this direction. The
                    // loop waits for the adapter to return before starting the next cycle, so
                    // writes for one direction never overlap.
                    DjiToFutureAdapter.suspendCoroutine(
                        warningDistance,
                        DJIFlightAssistantObstacleSensingDirection.Horizontal,
                        flightAssistant::setMaxPerceptionDistance,
                    )
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation from close() ends the coroutine at once
                    // instead of being treated as a failed write.
                    throw e
                } catch (e: Throwable) {
                    // Keep serving later requests.
                }
            }
        }

        upwardWarningDistanceListenerJob = coroutineScope.launch {
            while (isActive) {
                delay(TelemetryUpdateFrequency)
                val warningDistance = upwardWarningDistanceChannel.receive()
                try {
                    DjiToFutureAdapter.suspendCoroutine(
                        warningDistance,
                        DJIFlightAssistantObstacleSensingDirection.Upward,
                        flightAssistant::setMaxPerceptionDistance,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // Keep serving later requests.
                }
            }
        }

        downwardWarningDistanceListenerJob = coroutineScope.launch {
            while (isActive) {
                delay(TelemetryUpdateFrequency)
                val warningDistance = downwardWarningDistanceChannel.receive()
                try {
                    DjiToFutureAdapter.suspendCoroutine(
                        warningDistance,
                        DJIFlightAssistantObstacleSensingDirection.Downward,
                        flightAssistant::setMaxPerceptionDistance,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // Keep serving later requests.
                }
            }
        }

        // Polls the upward switch through the adapter. Failures are handled as in the write loops,
        // so the flow keeps its last value.
        upwardObstacleAvoidanceEnabledJob = coroutineScope.launch {
            while (isActive) {
                try {
                    val enabled: Boolean = DjiToFutureAdapter.suspendCoroutineWithResult(
                        flightAssistant::getUpwardVisionObstacleAvoidanceEnabled
                    )
                    _upwardObstacleAvoidanceEnabled.emit(enabled)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // The next cycle reads again.
                }
                delay(TelemetryUpdateFrequency)
            }
        }
    }

    /**
     * Each collector gets a single constant emission. No setter below checks a value against these
     * ranges, so a value outside them is passed to the flight assistant as is.
     */
    override val distanceRanges = flowOf(
        Ranges(
            horizontal = DistanceRanges(
                warning = 1.1f..40f,
                braking = 1f..10f,
            ),
            upward = DistanceRanges(
                warning = 1.1f..30f,
                braking = 1f..10f,
            ),
            downward = DistanceRanges(
                warning = 0.6f..30f,
                braking = 0.5f..3f,
            )
        )
    )

    /**
     * A constant single emission of 60.0, which is the companion value widened to Double.
     */
    override val maxDistance: Flow<Double> = flowOf(MAX_HORIZONTAL_WARNING_DISTANCE.toDouble())

    override val isHorizontalObstacleAvoidanceEnabled: Flow<Boolean?> =
        _horizontalAvoidanceEnabled.asStateFlow()

    /**
     * A null value, meaning not yet read, is treated like false, so before the first successful
     * poll this emits Disabled. Because map does not filter repeats, the values null then false
     * produce Disabled twice.
     */
    override val avoidanceType: Flow<AvoidanceType> = isHorizontalObstacleAvoidanceEnabled
        .map { enabled -> if (enabled == true) AvoidanceType.Break else AvoidanceType.Disabled }

    override val horizontalObstacleAvoidanceWarningDistance: Flow<Double?> =
        _horizontalAvoidanceWarningDistance.asStateFlow()
    override val horizontalObstacleAvoidanceBrakingDistance: Flow<Double?> =
        _horizontalAvoidanceBrakingDistance.asStateFlow()
    /**
     * Comes from a listener on the flight assistant rather than a poll in this class, so it is not
     * one of the loops started in init. Its initializer runs after init.
     */
    override val isDownwardAvoidanceEnabled = flightAssistant.listenDownwardObstacleEnabled()
    override val downwardObstacleAvoidanceWarningDistance: Flow<Double?> =
        _downwardAvoidanceWarningDistance.asStateFlow()
    override val downwardObstacleAvoidanceBrakingDistance: Flow<Double?> =
        _downwardAvoidanceBrakingDistance.asStateFlow()
    override val isUpwardAvoidanceEnabled = _upwardObstacleAvoidanceEnabled.asStateFlow()
    override val upwardObstacleAvoidanceWarningDistance: Flow<Double?> =
        _upwardAvoidanceWarningDistance.asStateFlow()
    override val upwardObstacleAvoidanceBrakingDistance: Flow<Double?> =
        _upwardAvoidanceBrakingDistance.asStateFlow()

    override suspend fun setAvoidanceType(type: AvoidanceType) {
        // Avoid is not in availableAvoidanceTypes and is rejected. Break and Disabled switch both
        // horizontal and upward avoidance together.
        val setEnabledValue = when (type) {
            // Thrown before any write, so a request for Avoid leaves both switches untouched.
            AvoidanceType.Avoid -> throw UnsupportedOperationException(
                "Avoidance type 'Avoid' is not supported"
            )

            AvoidanceType.Break -> true
            AvoidanceType.Disabled -> false
        }
        // The horizontal change runs in this class's own scope beside the upward one; both are
        // awaited, so the failure of either reaches the caller.
        val horizontal = coroutineScope.async {
            setHorizontalObstacleAvoidanceEnabled(setEnabledValue)
        }
        // Runs in the caller's coroutine while the horizontal write proceeds in parallel. If this
        // call throws, the await below is skipped, and the horizontal change still runs on in the
        // scope with its result unobserved.
        setUpwardObstacleAvoidanceEnabled(setEnabledValue)
        // Rethrows any horizontal failure, which can only surface here after the upward write has
        // succeeded.
        horizontal.await()
    }

    /**
     * Writes the switch and waits for the adapter. The polled isHorizontalObstacleAvoidanceEnabled
     * reflects the change only on its next successful read, about 200 ms later plus the read time.
     */
    override suspend fun setHorizontalObstacleAvoidanceEnabled(enabled: Boolean) {
        DjiToFutureAdapter.suspendCoroutine(
            enabled,
            flightAssistant::setHorizontalVisionObstacleAvoidanceEnabled,
        )
    }

    /**
     * Always throws without touching the flight assistant, whatever value enabled has.
     */
    override suspend fun setDownwardObstacleAvoidanceEnabled(enabled: Boolean) {
        throw RuntimeException("Downward obstacle avoidance is not supported for M300 MSDK4")
    }

    override suspend fun setUpwardObstacleAvoidanceEnabled(enabled: Boolean) {
        DjiToFutureAdapter.suspendCoroutine(
            enabled,
            flightAssistant::setUpwardVisionObstacleAvoidanceEnabled,
        )
    }

    /**
     * Returns as soon as the value is buffered. The horizontal write loop applies it after its
     * next wait, and the distance flow changes only when a later poll reads the new value. toFloat
     * narrows the Double, so 12.34 becomes the nearest Float.
     */
    override suspend fun setHorizontalObstacleAvoidanceWarningDistance(distance: Double) {
        horizontalWarningDistanceChannel.send(distance.toFloat())
    }

    /**
     * Unlike the warning distance, the braking distance is written directly and awaited. Repeated
     * calls each reach the flight assistant, and any exception from the adapter propagates to the
     * caller.
     */
    override suspend fun setHorizontalObstacleAvoidanceBrakingDistance(distance: Double) {
        DjiToFutureAdapter.suspendCoroutine(
            distance.toFloat(),
            DJIFlightAssistantObstacleSensingDirection.Horizontal,
            flightAssistant::setVisualObstaclesAvoidanceDistance,
        )
    }

    /**
     * Takes the same buffered path as the horizontal warning setter and is drained by the upward
     * write loop.
     */
    override suspend fun setUpwardObstacleAvoidanceWarningDistance(distance: Double) {
        upwardWarningDistanceChannel.send(distance.toFloat())
    }

    override suspend fun setUpwardObstacleAvoidanceBrakingDistance(distance: Double) {
        DjiToFutureAdapter.suspendCoroutine(
            distance.toFloat(),
            DJIFlightAssistantObstacleSensingDirection.Upward,
            flightAssistant::setVisualObstaclesAvoidanceDistance,
        )
    }

    /**
     * Takes the same buffered path, drained by the downward write loop.
     */
    override suspend fun setDownwardObstacleAvoidanceWarningDistance(distance: Double) {
        downwardWarningDistanceChannel.send(distance.toFloat())
    }

    /**
     * The downward braking distance is written directly, even though switching downward avoidance
     * on or off is rejected by this class.
     */
    override suspend fun setDownwardObstacleAvoidanceBrakingDistance(distance: Double) {
        DjiToFutureAdapter.suspendCoroutine(
            distance.toFloat(),
            DJIFlightAssistantObstacleSensingDirection.Downward,
            flightAssistant::setVisualObstaclesAvoidanceDistance,
        )
    }

    /**
     * Cancelling the scope also stops the upward-enabled poll and any change started by
     * setAvoidanceType. Warning distances still waiting in the channels are never applied.
     */
    override fun close() {
        // Each listed handle is cancelled one by one; the scope cancellation that follows reaches
        // every remaining child.
        horizontalAvoidanceBrakingDistanceListenJob?.cancel()
        horizontalAvoidanceWarningDistanceListenJob?.cancel()
        horizontalAvoidanceEnabledListenJob?.cancel()
        upwardAvoidanceBrakingDistanceListenJob?.cancel()
        upwardAvoidanceWarningDistanceListenJob?.cancel()
        downwardAvoidanceWarningDistanceListenJob?.cancel()
        downwardAvoidanceBrakingDistanceListenJob?.cancel()
        horizontalWarningDistanceListenerJob?.cancel()
        upwardWarningDistanceListenerJob?.cancel()
        downwardWarningDistanceListenerJob?.cancel()

        // Once cancelled, the scope accepts no new work. A later setAvoidanceType gets an already
        // cancelled Deferred, so its await throws CancellationException, while the direct setters
        // still call the flight assistant.
        coroutineScope.cancel()
    }

    companion object {
        /**
         * The wait between the end of one poll or write and the start of the next. When calls
         * return at once, this gives about five cycles per second.
         */
        private val TelemetryUpdateFrequency = 200.toDuration(DurationUnit.MILLISECONDS)

        /**
         * Used only by maxDistance; no setter enforces it as a bound.
         */
        private const val MAX_HORIZONTAL_WARNING_DISTANCE = 60f
    }
}
