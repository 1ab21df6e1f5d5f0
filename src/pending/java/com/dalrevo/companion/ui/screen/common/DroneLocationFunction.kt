/*
 * Builds the drone Location by passing both nullable coordinates unchanged to toLocation.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.facade.route.Location

internal suspend fun droneLocation(lat: Double?, lon: Double?): Location? = toLocation(lat, lon)
