/*
 * Pairs each loss condition (RC, GPS, low battery) with one FailsafeAction.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

@Serializable
data class Failsafe(
    val rcLossAction: FailsafeAction,
    val gpsLossAction: FailsafeAction,
    val lowBatteryAction: FailsafeAction
)
