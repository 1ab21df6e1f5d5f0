/*
 * Keeps one remote-controller object matched to the RC serial number that the DJI SDK reports, and
 * stops the SDK's product connection on destroy. The companion's initialize registers the app,
 * starts the product connection and only then builds the single link instance. A background
 * coroutine waits for a serial number, then creates, keeps or replaces the controller published in
 * rc as serial numbers arrive.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import android.content.Context

import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.dji.msdk4.facade.registerApp
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.RcLink

import dji.keysdk.RemoteControllerKey
import dji.sdk.sdkmanager.DJISDKManager

import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ucs.vsm.sdk.commands.ExecutableCommand

class DjiRcLink(
  private val djiSettings: AppSettings,
  private val applicationCommands: List<ExecutableCommand>,
) : RcLink {
  /**
   * Logs any failure that escapes a coroutine in the scope, so an uncaught exception is recorded
   * rather than lost.
   */
  private val exceptionHandler =
    object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
      override fun handleException(context: CoroutineContext, exception: Throwable) {
        log.error("Unhandled RC link exception caught.", exception)
      }
    }

  /**
   * SupervisorJob keeps a failed child coroutine from cancelling the whole scope. Only cancel in
   * onDestroy ends it.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + exceptionHandler)

  /**
   * Stays null until the first serial number is collected, and again after onDestroy or while a
   * controller is being replaced.
   */
  override val rc = MutableStateFlow<DjiRemoteController?>(null)

  private val idCounter = AtomicInteger(0)
  private val id = idCounter.incrementAndGet()

  private val sdkManager by inject<DJISDKManager>(DJISDKManager::class.java)

  init {
    log.debug("RC link #$id is created.")

    coroutineScope.launch {
      val serialNumbers = RemoteControllerKey
        .create(RemoteControllerKey.SERIAL_NUMBER)
        .flow<String>()
        .filterNotNull()
      try {
        // If no serial number arrives within 10 s, the error is logged; a later one still counts.
        withTimeout(10000.milliseconds) {
          serialNumbers.first()
        }
      } catch (e: TimeoutCancellationException) {
        log.error("Failed to initialize DjiRemoteController.", e)
      }
      // Every serial number is compared with the current controller. If rc holds controller "A"
      // and "B" arrives, "A" is closed and a new controller for "B" is created. A repeated "A"
      // changes nothing.
      serialNumbers.collect { serialNumber ->
        // replace the controller when a different RC is connected
        if (rc.value != null) {
          if (rc.value?.sn != serialNumber) {
            rc.value?.close()
            rc.value = null
          }
        }

        // This also covers the first serial number, when no controller exists yet.
        if (rc.value == null) {
          rc.value = DjiRemoteController(serialNumber, applicationCommands, djiSettings)
        }
      }
    }
  }

  override fun onDestroy() {
    // The controller closes its aircraft before the connection stops, so that the disconnection
    // finds no aircraft left to close again; then the scope is cancelled.
    rc.value?.close()
    rc.value = null

    sdkManager.stopConnectionToProduct()

    coroutineScope.cancel()

    log.debug("RC link #$id has been destroyed.")
  }

  companion object {
    private val log: Logger = LoggerFactory.getLogger(DjiRcLink::class.java)

    /**
     * Reading this before initialize has run throws, because the property is lateinit.
     */
    lateinit var instance: RcLink
      private set

    suspend fun initialize(context: Context, properties: AppSettings, applicationCommands: List<ExecutableCommand>) {
      val sdkManager by inject<DJISDKManager>(DJISDKManager::class.java)

      // A second call fails with IllegalStateException. Because instance is assigned last, an
      // exception thrown during registration leaves it unset.
      check(!::instance.isInitialized) { "Dji SDK is already initialized." }

      sdkManager.setCallbackRunInUIThread(false)
      sdkManager.registerApp(context)
      // The link to the aircraft behind the remote controller opens only once the app is registered.
      sdkManager.startConnectionToProduct()

      // The link is built only after the SDK is registered and connecting, so its serial-number
      // flow reads from a live SDK.
      instance = DjiRcLink(properties, applicationCommands)
    }
  }
}
