/*
 * Builds a coroutine exception handler that logs any exception a coroutine leaves uncaught at
 * error level, with its stack trace, instead of letting it propagate further.
 */
package ucs.vsm.sdk.utils

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import org.slf4j.LoggerFactory

/**
 * Each call creates a new handler keyed by CoroutineExceptionHandler, so adding it to a context
 * replaces any handler already there.
 */
internal fun logErrors(): CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LoggerFactory.getLogger(UnhandledCoroutineExceptions::class.java)
            .error("Unhandled exception inside a coroutine.", exception)
    }
}
