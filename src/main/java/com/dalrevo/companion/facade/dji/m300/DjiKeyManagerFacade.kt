/*
 * Wraps the DJI key manager in coroutine helpers for suspending set, action and read calls. It
 * also provides a Flow that emits a key's current value and then each change, cast to the
 * requested type. Callback-style calls go through DjiToFutureAdapter, and the manager comes from
 * Koin. Failed casts are logged and become null, so firstNotNull keeps waiting past them.
 */
package com.dalrevo.companion.facade.dji.m300

import com.selsadex.kotlin.callbackFlow
import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import dji.sdk.sdkmanager.DJISDKManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val sdkManager by KoinJavaComponent.inject<DJISDKManager>(DJISDKManager::class.java)
/**
 * Resolved when this file's top-level properties initialize. DJISDKManager must then be in Koin
 * with a non-null keyManager, or the !! throws.
 */
private val defaultKeyManager = sdkManager.keyManager!!

private val log: Logger = LoggerFactory.getLogger("DjiKeyManager")

inline fun <reified T : Any> DJIKey.___internal_tryCast(value: Any?): T? {
  if (value == null) return null
  // A mismatched type is logged with the key and the actual class, and yields null instead of a
  // ClassCastException.
  return value as? T ?: run {
    val type = value::class.java
    LoggerFactory.getLogger("DjiKeyManager")
      .error("'${this}' value cast failed. Expected ${T::class.java} byt got $type.")
    null
  }
}

inline fun <reified T : Any> DJIKey.flow(): Flow<T?> {
  // resolved here because a public inline function cannot use the private top-level manager
  val sdkManager by KoinJavaComponent.inject<DJISDKManager>(DJISDKManager::class.java)
  val keyManager = sdkManager.keyManager!!

  // The first value is read from the manager at once and later ones come from the listener. That
  // same listener is handed to removeListener for teardown.
  return callbackFlow<KeyListener, T>(
    initialValueProvider = { this@flow.___internal_tryCast<T>(keyManager.getValue(this@flow)) },
    registerListener = { keyManager.addListener(this@flow, it) },
    removeListener = keyManager::removeListener
  ) {
    object : KeyListener {
      override fun onValueChange(oldValue: Any?, newValue: Any?) {
        val value = this@flow.___internal_tryCast<T>(newValue)
        this@callbackFlow.onValueChanged(value)
      }
    }
  }
}

suspend fun DJIKey.setValue(value: Any) =
  DjiToFutureAdapter.suspendCoroutine(defaultKeyManager::setValue, this, value)

/**
 * Unchecked cast, so a wrong T is not caught here and fails only where the caller uses the value.
 */
fun <T> DJIKey.getValue(): T = defaultKeyManager.getValue(this) as T

suspend fun DJIKey.runAction() =
  DjiToFutureAdapter.suspendCoroutine(defaultKeyManager::performAction, this)

suspend fun DJIKey.runAction(vararg values: Any?) =
  DjiToFutureAdapter.suspendCoroutine(defaultKeyManager::performAction, this, values)

/**
 * Suspends until the key reports a non-null value of type T, skipping nulls that come from failed
 * casts.
 */
suspend inline fun <reified T : Any> DJIKey.firstNotNull(): T =
  flow<T>().filterNotNull().first()
