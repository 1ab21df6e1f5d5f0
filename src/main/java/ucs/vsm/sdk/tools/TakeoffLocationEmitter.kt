/*
 * Watches a vehicle telemetry flow and, while the vehicle reports disarmed, keeps a takeoff
 * location that follows its latitude and longitude, passing each change to the targets. The init
 * block collects the flow on a background scope, drops fields outside the dependencies, stores the
 * latest value of each, and reevaluates the location after every update. Assigning the location
 * through its setter launches an emission chained to the previous one, so targets see changes in
 * order. Calling close cancels the scope, ending collection and pending emissions.
 */
package ucs.vsm.sdk.tools

import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.VehicleTelemetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ucs.vsm.sdk.spatial.Location

/**
 * Tracks the takeoff location while the vehicle is disarmed and emits its changes to the targets.
 */
class TakeoffLocationEmitter private constructor(
    private val tlm: VehicleTelemetry,
    private val deps: Dependencies,
    private val targets: Targets
) : AutoCloseable {

    data class Dependencies(
        val latitude: TelemetryField.DoubleField,
        val longitude: TelemetryField.DoubleField,
        val isArmed: TelemetryField.BooleanField,
    ) {
        /**
         * Used by the collector through `!in deps` to drop unrelated telemetry before it reaches
         * the value map.
         */
        operator fun contains(f: TelemetryField<*>): Boolean = f == latitude || f == longitude || f == isArmed
    }

    interface Targets {
        suspend fun emitTakeoffLocation(lat: Double?, lon: Double?)
    }

    companion object {
        private const val LOCATION_TOLERANCE_METERS = 0.5

        fun start(t: VehicleTelemetry, deps: Dependencies, targets: Targets): TakeoffLocationEmitter =
            TakeoffLocationEmitter(t, deps, targets)
    }

    private var takeoffLocation: Location? = null
        set(value) {
            // Only a differing value triggers an emission, so repeated nulls or equal locations
            // are not sent again.
            if (field != value) {
                field = value
                onTakeoffLocationChanged(value)
            }
        }

    private var lastEmission: Job? = null

    private fun onTakeoffLocationChanged(newValue: Location?) {
        // Each change is emitted in its own coroutine, so a slow target does not hold up telemetry
        // collection; each waits for the previous one, so the targets receive changes in order.
        val previous = lastEmission
        lastEmission = coroutineScope.launch {
            previous?.join()
            targets.emitTakeoffLocation(newValue?.lat, newValue?.lon)
        }
    }

    private val values = TelemetryValueMap()

    // The takeoff location follows the vehicle position only while it is disarmed.
    private fun onValue() {
        // A missing armed state (null, not yet received) is handled like armed: the stored
        // location is left unchanged.
        if (values[deps.isArmed] == false) {
            val latitudeRad = values[deps.latitude]
            val longitudeRad = values[deps.longitude]

            if (latitudeRad == null || longitudeRad == null) {
                takeoffLocation = null
            } else {
                val currentTakeoffLocation = takeoffLocation
                // Small position jitter is ignored: if the new position is 0.3 from the stored
                // location, against the 0.5 tolerance, nothing changes; at 0.6 a new location
                // replaces it and is emitted.
                if (currentTakeoffLocation != null &&
                    currentTakeoffLocation.getDistance(latitudeRad, longitudeRad) <= LOCATION_TOLERANCE_METERS
                ) {
                    return
                }

                takeoffLocation = Location.fromRadians(latitudeRad, longitudeRad)
            }
        }
    }

    /**
     * Must stay above the init block, because initializers and init blocks run in declaration
     * order and the scope has to exist when collection is launched. With SupervisorJob, a failing
     * emission does not cancel the collector.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        coroutineScope.launch {
            tlm.flow.collect { tlmValue ->
                if (tlmValue.field !in deps) {
                    return@collect
                }

                // Only the latest value per field is kept, so onValue always combines the newest
                // armed state and coordinates.
                values.put(tlmValue)
                onValue()
            }
        }
    }

    override fun close() {
        // Stops collection and any emission not yet delivered; the instance does no further work
        // afterwards.
        coroutineScope.cancel()
    }

    private class TelemetryValueMap {
        private val valueByField = mutableMapOf<TelemetryField<*>, TelemetryValue<*>>()

        fun put(value: TelemetryValue<*>) {
            valueByField[value.field] = value
        }

        operator fun get(field: TelemetryField.DoubleField): Double? =
            valueByField[field].let { it as TelemetryValue.DoubleValue? }?.value

        operator fun get(field: TelemetryField.BooleanField): Boolean? =
            valueByField[field].let { it as TelemetryValue.BooleanValue? }?.value
    }
}
