/*
 * Sends a route-transfer report to UgCS on a Dispatchers.Default coroutine, so report returns
 * right after launching; any Exception from the facade call is logged as a warning rather than
 * rethrown.
 */
package com.dalrevo.companion.offline.route

import com.selsadex.kotlin.logErrors
import com.dalrevo.ucs.hci.facade.IUcsHciFacade

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Reports the transfer of a route to UgCS in the background; failures are only logged.
 */
class RouteTransferReporter(private val hciFacade: IUcsHciFacade) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later reports can still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    fun report(ucsRouteId: Int) {
        scope.launch {
            try {
                hciFacade.reportRouteTransferred(ucsRouteId)
            } catch (e: Exception) {
                Timber.w("Failed to report the transfer of the route #$ucsRouteId to UgCS. Message: ${e.message}")
            }
        }
    }
}
