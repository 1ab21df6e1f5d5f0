/*
 * Creates a coroutine exception handler that logs uncaught exceptions through Timber at error
 * level.
 */
package com.dalrevo.companion.utils.log

import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

fun logErrors(): CoroutineExceptionHandler {
    return CoroutineExceptionHandler { _, exception -> Timber.e(exception, "Uncaught exception in coroutine.") }
}
