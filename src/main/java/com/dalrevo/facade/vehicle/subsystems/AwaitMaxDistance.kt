/*
 * Suspends until maxDistance yields a non-null value, skipping nulls, and returns it.
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

suspend fun awaitMaxDistance(controller: FlightController): Int = controller.maxDistance.filterNotNull().first()
