/*
 * Plugs the M300 aircraft into the integration layer. At construction it maps polymorphic mission
 * deserializers to M300Mission.Deserializer. initialize then builds the Koin module and
 * formatters, start launches SDK logging, and createRcLink hands out the DjiRcLink singleton.
 * koinModule must not be read before initialize has run. close stops waypoint work and the logging
 * coroutines but keeps the logging scope usable.
 */
package com.dalrevo.companion.facade.dji.m300

import android.app.Application
import android.content.Context
import com.cySdkyc.clx.Helper
import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.facade.dji.m300.diagnostics.Msdk4Logger
import com.dalrevo.companion.facade.dji.m300.vehicle.DjiRcLink
import com.dalrevo.companion.facade.dji.m300.vehicle.mission.M300Mission
import com.dalrevo.companion.facade.dji.m300.vehicle.mission.cancelWpV2Scope
import com.dalrevo.dji.msdk4.facade.defineFormatters
import com.dalrevo.facade.IntegrationService
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.route.AircraftMission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import org.koin.core.module.Module
import ucs.vsm.sdk.commands.ExecutableCommand

/**
 * Aircraft-specific implementation of the Companion integration entry point.
 */
class AircraftIntegrationService : IntegrationService, AutoCloseable {

  /**
   * Assigned only in initialize; reading koinModule before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var vehicleFacadeModule: Module

  override val koinModule: Module
    get() = vehicleFacadeModule

  private val serializerModule: SerializersModule

  init {
    val vsmSerializerModule = SerializersModule {
      // Any value declared as AircraftMission.Deserializer is decoded as M300Mission.Deserializer
      // for this aircraft.
      polymorphic(baseClass = AircraftMission.Deserializer::class) {
        subclass(M300Mission.Deserializer::class)
      }
    }

    serializerModule = vsmSerializerModule
  }

  override val serializersModule: SerializersModule
    get() = serializerModule

  /**
   * Performs the initialization work expected by the Companion integration layer:
   * - installs the [Helper],
   * - creates the vehicle facade Koin module,
   * - defines the type formatters.
   *
   * @param app application instance.
   */
  override fun initialize(app: Application) {
    // Helper is installed before the Koin module and formatters are created.
    Helper.install(app)
    vehicleFacadeModule = vehicleFacadeIntegrationModule()

    defineFormatters()
  }

  override fun start() {
    // The SupervisorJob keeps one failed logging child from cancelling the others.
    Msdk4Logger.start(msdkLoggingScope)
  }
  private val msdkLoggingScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())

  override suspend fun createRcLink(
    context: Context,
    properties: AppSettings,
    commands: List<ExecutableCommand>
  ): RcLink {
    // Initializes the shared link with these arguments and returns DjiRcLink.instance instead of
    // constructing a new link.
    DjiRcLink.initialize(context, properties, commands)
    return DjiRcLink.instance
  }

  override fun close() {
    cancelWpV2Scope()
    // cancelChildren stops running jobs but leaves the SupervisorJob active, so start can launch
    // the logger again afterwards.
    msdkLoggingScope.coroutineContext.cancelChildren()
  }
}
