/*
 * Wraps FlightAssistant callback APIs for coroutines. The two listen functions turn repeating SDK
 * callbacks into cold Flows through the listener classes, and the get functions suspend on
 * one-shot queries through suspendCoroutineWithResult. Each Flow registers its listener when it is
 * collected and clears it with null when the collector cancels.
 */
package com.dalrevo.companion.facade.dji.m300.tools

import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter.Companion.suspendCoroutineWithResult
import dji.common.flightcontroller.flightassistant.PerceptionInformation
import dji.sdk.flightcontroller.FlightAssistant
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun FlightAssistant.listenSensorData(): Flow<IntArray?> = callbackFlow {
    val sensorDataListener = SensorDataListener(this)
    setVisualPerceptionInformationCallback(sensorDataListener)
    // awaitClose keeps the flow open until the collector cancels. It then detaches the callback,
    // so the SDK stops feeding a closed channel.
    awaitClose {
        setVisualPerceptionInformationCallback(null)
    }
}

suspend fun FlightAssistant.getWarningDistance(direction: PerceptionInformation.DJIFlightAssistantObstacleSensingDirection): Float =
    suspendCoroutineWithResult(direction, ::getMaxPerceptionDistance)

suspend fun FlightAssistant.getBrakingDistance(direction: PerceptionInformation.DJIFlightAssistantObstacleSensingDirection): Float =
    suspendCoroutineWithResult(direction, ::getVisualObstaclesAvoidanceDistance)

suspend fun FlightAssistant.getHorizontalVisionObstacleAvoidanceEnabled(): Boolean =
    suspendCoroutineWithResult(::getHorizontalVisionObstacleAvoidanceEnabled)

fun FlightAssistant.listenDownwardObstacleEnabled() = callbackFlow {
    val obstacleAvoidanceSensorStateListener = DownwardObstacleListener(this)
    setObstacleAvoidanceSensorStateListener(obstacleAvoidanceSensorStateListener)
    awaitClose {
        setObstacleAvoidanceSensorStateListener(null)
    }
}
