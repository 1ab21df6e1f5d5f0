/*
 * Computes ground speed from the two horizontal velocity components, or null unless both are
 * known.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.utils.getSpeedFromVelocity

private suspend fun groundSpeed(velocityX: Float?, velocityY: Float?) = when {
    velocityX != null && velocityY != null -> getSpeedFromVelocity(velocityX, velocityY)
    else -> null
}
