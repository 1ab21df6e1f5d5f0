/*
 * Declares the Koin singletons that host the UcsFacade, built from the given AppSettings. The host
 * and the AdvertisementService both take settings.vsmServicePort, so the advertised port is the
 * one the host listens on. The host accepts connections through the ConnectionManager singleton,
 * which is also registered as ConnectionAcceptor.
 */
package com.dalrevo.companion

import com.dalrevo.companion.discovery.AdvertisementService
import com.dalrevo.companion.discovery.ConnectionManager
import com.dalrevo.companion.discovery.UcsDiscoveringService
import com.dalrevo.companion.settings.AppSettings
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import ucs.vsm.sdk.ConnectionAcceptor
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.UcsFacade

internal fun ucsFacadeModule(settings: AppSettings): Module = module {
    single {
        UcsFacade.host(
            port = settings.vsmServicePort,
            peerName = androidContext().getString(R.string.app_name),
            peerVersion = PeerVersion(1, 14, 3, "2671"),
            ucsAcceptor = get<ConnectionAcceptor>()
        )
    }

    // Created eagerly when Koin starts, so advertising begins even before any consumer asks for
    // it.
    single(createdAtStart = true) {
        AdvertisementService(
            networkService = get(),
            servicePort = settings.vsmServicePort,
            groupAddress = settings.ssdpGroupAddress,
            groupPort = settings.ssdpPort,
        )
    }
    single { NetworkService(context = get()) }

    single {
        ConnectionManager(
            context = get(),
            ucsMinVersion = Application.ucsMinVersion
        )
    }.apply {
        bind(ConnectionManager::class)
        // This binding lets get<ConnectionAcceptor>() in the UcsFacade definition resolve to this
        // same ConnectionManager instance.
        bind(ConnectionAcceptor::class)
    }

    single { UcsDiscoveringService(connectionManager = get(), ucsFacade = get()) }
}
