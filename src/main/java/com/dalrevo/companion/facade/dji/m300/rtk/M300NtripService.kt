/*
 * Switches an M300 RTK unit to a custom network NTRIP reference source and waits for that link to
 * settle. startService sets the station source, gives the Koin-provided network provider the
 * converted settings, stops and restarts its service, then watches the service state flow.
 * Connected or connecting counts as success, and a failed state becomes an exception.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import com.dalrevo.dji.msdk4.facade.isConnectionFailed
import com.dalrevo.dji.msdk4.facade.isRtkConnected
import com.dalrevo.dji.msdk4.facade.isRtkConnecting
import com.dalrevo.dji.msdk4.facade.listenNtripServiceState
import com.dalrevo.facade.rtk.NtripSettings
import dji.common.flightcontroller.rtk.NetworkServiceSettings
import dji.common.flightcontroller.rtk.ReferenceStationSource
import dji.sdk.flightcontroller.RTK
import dji.sdk.network.RTKNetworkServiceProvider
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300NtripService {

    companion object {

        private val log: Logger = LoggerFactory.getLogger(M300NtripService::class.java)

        /**
         * If no matching state arrives within three seconds, withTimeout throws
         * TimeoutCancellationException out of startService.
         */
        private val ntripConnectionTimeout = 3.toDuration(DurationUnit.SECONDS)

        suspend fun startService(rtkManager: RTK, ntripSettings: NtripSettings) {
            // Koin resolves the provider on the first .value access, and the later calls reuse
            // that same instance.
            val networkProviderLazy: Lazy<RTKNetworkServiceProvider> =
                KoinJavaComponent.inject(RTKNetworkServiceProvider::class.java)
            DjiToFutureAdapter.suspendCoroutine(ReferenceStationSource.CUSTOM_NETWORK_SERVICE, rtkManager::setReferenceStationSource)
            // The settings are assigned before the stop/start pair so that the restart runs with
            // them.
            networkProviderLazy.value.customNetworkSettings = ntripSettings.toDji()
            DjiToFutureAdapter.suspendCoroutine(networkProviderLazy.value::stopNetworkService)
            DjiToFutureAdapter.suspendCoroutine(networkProviderLazy.value::startNetworkService)
            // Wait for the first state that is connected, connecting or failed.
            val networkState = withTimeout(ntripConnectionTimeout) {
                networkProviderLazy.value.listenNtripServiceState().first {
                    it.channelState.isRtkConnected || it.channelState.isRtkConnecting || it.channelState.isConnectionFailed
                }
            }
            // Only a failed state is an error, so startService can return while the link is still
            // connecting.
            if (networkState.channelState.isConnectionFailed) {
                throw IllegalArgumentException("Invalid parameters.")
            }

            log.debug("NTRIP RTK service started.")
        }

        /**
         * Each field maps one to one, and url goes into the builder's ip field.
         */
        private fun NtripSettings.toDji(): NetworkServiceSettings {
            return NetworkServiceSettings.Builder()
                .userName(login)
                .ip(url)
                .password(password)
                .mountPoint(mountPoint)
                .port(port)
                .build()
        }
    }
}
