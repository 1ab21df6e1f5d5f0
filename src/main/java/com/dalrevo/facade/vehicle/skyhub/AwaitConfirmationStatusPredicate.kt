/*
 * Returns true only when the algorithm status is Configured or Activate; every other status gives
 * false.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.AlgorithmStatus

internal object AwaitConfirmationStatusPredicate : suspend (AlgorithmStatus) -> Boolean {
    override suspend fun invoke(status: AlgorithmStatus): Boolean =
            status == AlgorithmStatus.Configured
                    || status == AlgorithmStatus.Activate
}
