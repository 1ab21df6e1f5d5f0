package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.subsystems.Battery
import kotlin.math.floor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Set of batteries with aggregated values
 */
interface BatterySet {
    /**
     * A Set holds each Battery at most once.
     */
    val batteries: Set<Battery>
    val current: Flow<Float?>
    val mainVoltage: Flow<Float?>
    val remainingPowerLevel: Flow<Float?>
}

fun emptyBatterySet() : BatterySet {
    return object : BatterySet {
        override val batteries: Set<Battery> = emptySet()
        /**
         * Emits one null, the same "no data" value the aggregated sets produce.
         */
        override val mainVoltage: Flow<Float?> = flow { emit(null) }
        override val current: Flow<Float?> = flow { emit(null) }
        override val remainingPowerLevel: Flow<Float?> = flow { emit(null) }
    }
}

/**
 * Create a set of batteries that are owned by a subsystem owner.
 */
fun batterySet(owner: SubsystemOwner, vararg factory: () -> Battery) : BatterySet {
    return object : BatterySet {
        override val batteries: Set<Battery> = factory.map(owner::register).toSet()
        /**
         * Emits only once every battery's voltage flow has emitted, then re-averages the latest
         * values on any change.
         */
        override val mainVoltage: Flow<Float?> = combine(batteries.map { it.voltage }) { it.average() }
        override val current: Flow<Float?> = combine(batteries.map { it.current }) { it.average() }
        // Averaged level, rounded down to two decimal places
        override val remainingPowerLevel: Flow<Float?> = combine(batteries.map { it.remainingPowerLevel }) { it.average() }
            .map { it?.let { floor(it * 100) / 100 } }
    }
}

// Average of the non-null values, or null when there are none
private fun Array<out Float?>.average() : Float? {
    // The empty check returns null instead of the NaN that average gives for an empty list; for
    // example, [12.0, null, 12.4] gives 12.2.
    return filterNotNull().takeIf { it.isNotEmpty() }?.average()?.toFloat()
}
