package com.selsadex.kotlin

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow

import org.slf4j.LoggerFactory

private val log = LoggerFactory.getLogger("kotlin-tools")

/** Create a flow from a callback style api handler.
 * @param registerListener the api method call for registering to the api.
 * @param removeListener the complimentary unsubscribe call to the above.
 * @param initialValueProvider if set, its value is sent to the flow once on subscription, unless the listener has already pushed a value.
 * @param adapt builds the api's handler; its receiver is the listener that feeds the flow.
 */
fun<H, T : Any> callbackFlow(initialValueProvider: (()->T?), registerListener: ((H) -> Unit), removeListener: (H) -> Unit, adapt: ValueChangedListener<T?>.() -> H): Flow<T?>
        = callbackFlowImpl(registerListener, removeListener, initialValueProvider, adapt)

fun<H, T : Any> callbackFlow(registerListener: (H) -> Unit, removeListener: (H) -> Unit, adapt: ValueChangedListener<T?>.() -> H): Flow<T?>
        = callbackFlowImpl(registerListener, removeListener, null, adapt)

private fun<H, T : Any> callbackFlowImpl(
    subscribe: (H) -> Unit,
    unsubscribe: (H) -> Unit,
    initialValueGetter: (() -> T?)?,
    adapt: ValueChangedListener<T?>.() -> H
): Flow<T?> = callbackFlow {
    var valueSent = false
    var onCloseCalled = false
    val listener = adapt(ValueChangedListener<T?> { newValue ->
        if(onCloseCalled) {
            // Calls arriving after subscribe returned wait here until the initial value is sent or
            // skipped, so that value comes first.
            while (!valueSent) runBlocking { delay(1) } // Wait until the initial value has been handled
        }
        val result = trySend(newValue)
        if(result.isFailure && !result.isClosed) {
            if(result.exceptionOrNull() != null) log.error("Failed to send element to the flow: '$newValue'.", result.exceptionOrNull())
            else log.error("Failed to send element to the flow: '$newValue'. Exception absent.")
        } else valueSent = true
    })
    subscribe(listener)
    // From here on, listener calls wait for the initial value; calls made inside subscribe send
    // directly.
    onCloseCalled = true
    try {
        // A value already pushed during subscribe is newer, so the initial value is skipped.
        if (!valueSent) initialValueGetter?.let { getter ->
            val initialValue = getter()
            val sendResult = trySend(initialValue)
            if(sendResult.isFailure) {
                sendResult.exceptionOrNull()
                log.error("Failed to send initial value to the flow: '$initialValue'.")
            }
        }
    } finally {
        // In finally so waiting listener calls are released even when the getter throws.
        valueSent = true
    }
    awaitClose {
        unsubscribe(listener)
    }
}

/**
 * Only pushes elements further through the flow chain when at least [minMillis] milliseconds have passed since the last emitted one.
 */
fun<T : Any> Flow<T>.limitFreq(minMillis: Int): Flow<T?> = flow {
    // Zero lets the first value pass; with minMillis 100, values 50 and 120 ms later: 50 dropped,
    // 120 emitted.
    var lastEmissionTime = 0L
    collect { value ->
        val now = System.currentTimeMillis()
        if(now - lastEmissionTime >= minMillis) {
            emit(value)
            lastEmissionTime = now
        }
    }
}
