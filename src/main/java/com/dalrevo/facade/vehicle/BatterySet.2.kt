package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.subsystems.Battery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlin.math.floor

/**
 * Set of batteries with aggregated values
 */
interface BatterySet {
    val batteries: Set<Battery>
    val mainVoltage: Flow<Float?>
    val current: Flow<Float?>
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
        override val mainVoltage: Flow<Float?> = batteries.map { it.voltage }.combine { it.average() }
        override val current: Flow<Float?> = batteries.map { it.current }.combine { it.average() }
        // Averaged level, rounded down to two decimal places
        override val remainingPowerLevel: Flow<Float?> = batteries.map { it.remainingPowerLevel }
            .combine { it.average() }
            .map { it?.let { floor(it * 100) / 100 } }
    }
}

// Average of the non-null values, or null when there are none
private fun Array<Float?>.average() : Float? {
    // The empty check returns null instead of the NaN that average gives for an empty list; for
    // example, [12.0, null, 12.4] gives 12.2.
    return filterNotNull().takeIf { it.isNotEmpty() }?.average()?.toFloat()
}
