/*
 * Wraps the RTK module of the connected aircraft's flight controller in an `M300Rtk`, created once
 * during construction and exposed as a read-only state flow. Construction throws
 * IllegalStateException if the product is not an Aircraft or if its flight controller or RTK is
 * not yet available. `close` closes that single `M300Rtk`.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.dalrevo.companion.facade.dji.m300.rtk.M300Rtk
import com.dalrevo.facade.rtk.NtripSettings
import com.dalrevo.facade.vehicle.RtkLink
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.java.KoinJavaComponent

class M300RtkLink(
    settings: NtripSettings?
) : RtkLink, AutoCloseable {

    override val rtk: StateFlow<M300Rtk>

    init {
        val sdkManager by KoinJavaComponent.inject<DJISDKManager>(DJISDKManager::class.java)
        val product = sdkManager.product
        check(product is Aircraft) { "The DJI product that is connected is not an aircraft." }
        val flightController = checkNotNull(product.flightController) { "Flight Controller is not yet initialized." }
        // The flow holds one value that nothing in this class replaces, so `close` always reaches
        // the instance created here.
        rtk = MutableStateFlow(
            M300Rtk.create(settings, flightController.rtk ?: throw IllegalStateException("Rtk is not yet initialized."))
        ).asStateFlow()
    }

    override fun close() {
        rtk.value.close()
    }
}
