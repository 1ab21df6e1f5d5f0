package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.subsystems.Battery
import kotlinx.coroutines.flow.Flow

interface BatterySet {
    /**
     * A Set holds each Battery at most once.
     */
    val batteries: Set<Battery>
    val current: Flow<Float>
    val mainVoltage: Flow<Float>
    val remainingPowerLevel: Flow<Float>
}
