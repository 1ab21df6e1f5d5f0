/*
 * Exposes the NTRIP network service state as a flow. Collecting it adds a callback that pushes
 * each state into the channel and logs any send the channel rejects. Closing the flow removes that
 * same callback.
 */
package com.dalrevo.dji.msdk4.facade

import dji.common.flightcontroller.rtk.NetworkServiceState
import dji.sdk.network.RTKNetworkServiceProvider

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun RTKNetworkServiceProvider.listenNtripServiceState(): Flow<NetworkServiceState> =
    callbackFlow {
        val callback = NetworkServiceState.Callback { networkServiceState ->
            trySendBlocking(networkServiceState)
                .onFailure { exception ->
                    log.error(
                        "Failed to send ntrip service state ({}) to channel.",
                        networkServiceState,
                        exception
                    )
                }
        }
        // The callback instance is kept in a variable so that removal in awaitClose detaches
        // exactly this collector's listener.
        addNetworkServiceStateCallback(callback)
        awaitClose { removeNetworkServiceStateCallback(callback) }
    }
