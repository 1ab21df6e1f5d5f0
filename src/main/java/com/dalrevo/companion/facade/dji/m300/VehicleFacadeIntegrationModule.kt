/*
 * Registers DJI SDK singletons and the app's telemetry logger and HMS map as Koin singletons, so
 * other code can get them by injection instead of calling the SDK's getInstance methods directly.
 */
package com.dalrevo.companion.facade.dji.m300

import com.dalrevo.companion.facade.dji.m300.tools.HmsMap
import com.dalrevo.facade.TelemetryLogger
import dji.internal.logics.FPVTipLogic
import dji.internal.logics.LogicManager
import dji.keysdk.KeyManager
import dji.sdk.camera.VideoFeeder
import dji.sdk.flightcontroller.FlightAssistant
import dji.sdk.mission.MissionControl
import dji.sdk.network.RTKNetworkServiceProvider
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Because createdAtStart is false, each single is built the first time it is resolved and then
 * reused.
 */
fun vehicleFacadeIntegrationModule(): Module = module(createdAtStart = false) {
    single { DJISDKManager.getInstance() }
    single { KeyManager.getInstance() }
    single { RTKNetworkServiceProvider.getInstance() }
    single { MissionControl.getInstance() }
    single { VideoFeeder.getInstance() }
    single { LogicManager.getInstance() }
    single { FPVTipLogic.getInstance() }
    // The cast throws if no product is connected or if it is not an Aircraft, and the first result
    // is kept for later lookups.
    single { (DJISDKManager.getInstance().product as Aircraft).flightController.flightAssistant }
    single<TelemetryLogger> { Msdk4TelemetryLogger() }
    // This needs Koin to have been started with an Android context.
    single { HmsMap(androidContext()) }
}
