/*
 * Turns the DJI SDK's callback-based app registration into a suspending call and lets other code
 * wait for that registration to finish. registerApp builds one callback object, stores it in a
 * module-level field, and suspends until onRegister reports success or failure; success also
 * completes a shared deferred. awaitRegistration waits on that deferred, then polls the SDK
 * manager resolved from Koin until its key manager exists. A second registerApp call is rejected.
 * The other callbacks only log.
 */
package com.dalrevo.dji.msdk4.facade

import android.content.Context

import co.touchlab.stately.concurrency.AtomicBoolean

import com.dalrevo.companion.facade.dji.m300.vehicle.asException

import dji.common.error.DJIError
import dji.common.error.DJISDKError
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKInitEvent
import dji.sdk.sdkmanager.DJISDKManager

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

import org.koin.java.KoinJavaComponent
import org.slf4j.event.Level

/**
 * Non-null once registerApp has installed its callback; a later registerApp call sees this and
 * refuses to register again.
 */
private var application: DJISDKManager.SDKManagerCallback? = null

private val applicationLock = Any()

/**
 * Completed only when registration succeeds and never reset, so awaitRegistration keeps waiting
 * while no registration has succeeded.
 */
private val isRegistered = CompletableDeferred<Unit>()

suspend fun DJISDKManager.registerApp(ctx: Context) = suspendCoroutine<Unit> { continuation ->
    application = synchronized(applicationLock) {
        // Throwing inside the suspendCoroutine block makes the second caller fail with
        // IllegalStateException instead of suspending.
        if (application != null) {
            throw IllegalStateException("The application is already registered.")
        }

        object : DJISDKManager.SDKManagerCallback {
            /**
             * Stops onRegister from resuming the continuation twice, since resuming a continuation
             * a second time throws.
             */
            private val isRegistrationCompleted = AtomicBoolean(false)
            override fun onRegister(error: DJIError) {
                log.atLevel(if (error != DJISDKError.REGISTRATION_SUCCESS) Level.WARN else Level.DEBUG)
                    .addKeyValue("error", error)
                    .log("Called 'DJISDKManager::onRegister'.")

                if (!isRegistrationCompleted.compareAndSet(false, true)) {
                    log.atWarn()
                        .addKeyValue("error", error.toString())
                        .log("'DJISDKManager::onRegister' is expected to be called once but it called more that once.")
                    return
                }

                // Any result other than REGISTRATION_SUCCESS fails the suspended registerApp call
                // with the error converted by asException.
                if (error != DJISDKError.REGISTRATION_SUCCESS) {
                    continuation.resumeWithException(error.asException())
                } else {
                    // The deferred completes before the continuation resumes, so awaitRegistration
                    // callers are released no later than registerApp returns.
                    isRegistered.complete(Unit)
                    continuation.resume(Unit)
                }
            }

            override fun onProductDisconnect() {
                log.debug("Called 'onProductDisconnect'.")
            }

            override fun onProductConnect(product: BaseProduct?) {
                log.debug("Called 'onProductConnect' {product: ${product?.model?.displayName}}.")
            }

            override fun onProductChanged(product: BaseProduct?) {
                log.debug("Called 'onProductChanged' {product: ${product?.model?.displayName}.")
            }

            override fun onComponentChange(
                key: BaseProduct.ComponentKey?,
                oldComponent: BaseComponent?,
                newComponent: BaseComponent?
            ) {
                log.atDebug().addKeyValue("key", key)
                    .addKeyValue("oldComponent", oldComponent)
                    .addKeyValue("oldComponent.index", oldComponent?.index)
                    .addKeyValue("newComponent", newComponent)
                    .addKeyValue("newComponent.index", newComponent?.index)
                    .log("Called 'onComponentChange'..")
            }

            override fun onInitProcess(event: DJISDKInitEvent?, totalProcess: Int) {
                log.debug("Called 'onInitProcess' {event: '{}', totalProcess: '{}'}.", event, totalProcess)
            }

            override fun onDatabaseDownloadProgress(current: Long, total: Long) {
                log.debug("Called 'onDatabaseDownloadProgress' {current: {}, total: {}}.", current, total)
            }
        }
    }
    // Hands the callback to the SDK; the coroutine stays suspended until onRegister resumes it.
    registerApp(ctx, application)
}

suspend fun DJISDKManager.awaitRegistration() {
    isRegistered.await()

    val sdkManager = KoinJavaComponent.get<DJISDKManager>(DJISDKManager::class.java)
    // The key manager becomes available some time after registration completes.
    while (sdkManager.keyManager == null) {
        // Polls once per second with no upper bound, so this returns only when a key manager
        // appears.
        delay(1.seconds)
    }
}
