/*
 * Wraps RTK callbacks as cold flows and adds two suspend getters. Each listen function registers
 * its callback when collection starts, forwards every update into the channel, logs any value the
 * channel rejects, and unregisters in awaitClose when the collector stops.
 */
package com.dalrevo.dji.msdk4.facade

import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter

import dji.common.flightcontroller.rtk.RTKBaseStationInformation
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource
import dji.common.flightcontroller.rtk.ReferenceStationSource
import dji.common.flightcontroller.RTKState
import dji.sdk.flightcontroller.RTK

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

fun RTK.listenBaseStationConnectionState()
        : Flow<Pair<RTKConnectionStateWithBaseStationReferenceSource, RTKBaseStationInformation>> =
    callbackFlow {
        // The connection state and the base station information arrive together and are emitted as
        // one pair. trySendBlocking blocks the SDK callback thread while the buffer is full.
        setRtkConnectionStateWithBaseStationCallback { connectionState, info ->
            trySendBlocking(connectionState to info)
                .onFailure { exception ->
                    log.error(
                        "Failed to send base station state {} to channel.",
                        info,
                        exception
                    )
                }
        }

        // Passing null detaches the callback. callbackFlow also needs this awaitClose, or the
        // builder would return and throw.
        awaitClose { setRtkConnectionStateWithBaseStationCallback(null) }
    }

fun RTK.listenRtkState(): Flow<RTKState> = callbackFlow {
    setStateCallback { rtkState ->
        trySendBlocking(rtkState)
            .onFailure { exception ->
                log.error(
                    "Failed to send RTK state {} to channel.",
                    rtkState,
                    exception
                )
            }
    }

    awaitClose { setStateCallback(null) }
}

fun RTK.listenReferenceStationSource(): Flow<ReferenceStationSource> =
    callbackFlow {
        // Null sources are dropped, so collectors, including first(), only see real values.
        val callback = ReferenceStationSource.Callback { referenceStationSource ->
            referenceStationSource?.let {
                trySendBlocking(referenceStationSource)
                    .onFailure { exception ->
                        log.error(
                            "Failed to send data ({}) to channel.",
                            referenceStationSource,
                            exception
                        )
                    }
            }
        }

        addReferenceStationSourceCallback(callback)
        awaitClose { removeReferenceStationSourceCallback(callback) }
    }

/**
 * Suspends until the first non-null source arrives. first() then cancels the flow, which removes
 * the callback.
 */
suspend fun RTK.getRTKReferenceStationSource(): ReferenceStationSource {
    return listenReferenceStationSource().first()
}

/**
 * Turns the SDK's asynchronous getter into a suspend call through DjiToFutureAdapter.
 */
suspend fun RTK.getMaintenanceRtkEnabled(): Boolean =
    DjiToFutureAdapter.suspendCoroutineWithResult(this::getRTKMaintainPositioningAccuracyModeEnabled)
