/*
 * Suspends until the logger's SDK manager reports registration; the scope argument is not used.
 */
package com.dalrevo.companion.facade.dji.m300

import com.dalrevo.dji.msdk4.facade.awaitRegistration
import kotlinx.coroutines.CoroutineScope

internal class AwaitSdkRegistration(
    private val logger: Msdk4TelemetryLogger,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        logger.sdkManager.awaitRegistration()
    }
}
