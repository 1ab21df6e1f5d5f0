/*
 * Logs any uncaught exception from the vehicle session scope's coroutines through the session
 * logger instead of letting it propagate further.
 */
package ucs.vsm.sdk

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class VehicleSessionExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        VehicleSession.log.error("Unhandled error occurred in the vehicle session coroutine scope.", exception)
    }
}
