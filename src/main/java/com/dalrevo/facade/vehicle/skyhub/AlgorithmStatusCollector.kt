/*
 * Tracks the latest terrain-following and grasshopper algorithm statuses reported by the current
 * payload controller and exposes one resolved status. A coroutine started at construction follows
 * the controller flow, reads only the newest non-null controller's incoming messages, and writes
 * matching status bodies into a shared state flow. `status` is derived from that state and emits
 * only when the resolved value changes.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.AlgorithmStatus
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AlgorithmStatusCollector(
    coroutineScope: CoroutineScope,
    controller: Flow<PayloadController?>,
) {

    private val receivedStatuses = MutableStateFlow(AlgorithmStatuses())

    /**
     * Because of distinctUntilChanged, a grasshopper update while terrain following is active
     * produces no new emission.
     */
    val status = receivedStatuses
        .map { it.resolve() }
        .distinctUntilChanged()

    init {
        coroutineScope.launch {
            // transformLatest cancels the old controller's message collection when a new
            // controller arrives. Null controllers are filtered out, so they do not stop the
            // current one.
            controller
                .filterNotNull()
                .transformLatest { payloadController ->
                    emitAll(payloadController.incomingMessages)
                }
                .map {
                    it.body
                }
                .collect { payload ->
                    when (payload) {
                        is SkyhubMessageBody.DataMessageBody.TerrainFollowingStatus -> {
                            // update retries on contention, so setting one field never loses a
                            // concurrent write to the other.
                            receivedStatuses.update { it.copy(terrainFollowing = payload.status) }
                        }
                        is SkyhubMessageBody.DataMessageBody.GrasshopperStatus -> {
                            receivedStatuses.update { it.copy(grasshopper = payload.status) }
                        }
                        else -> {}
                    }
                }
        }
    }

    fun reset() {
        // Only the stored statuses are cleared; message collection continues, and later messages
        // fill them in again.
        receivedStatuses.value = AlgorithmStatuses()
    }

    private data class AlgorithmStatuses(
        val terrainFollowing: AlgorithmStatus? = null,
        val grasshopper: AlgorithmStatus? = null,
    ) {
        // An active terrain following wins, then a configured or active grasshopper,
        // otherwise whichever status is known, terrain following first.
        fun resolve(): AlgorithmStatus? = when {
            // Example: terrainFollowing Activate with grasshopper Configured resolves to Activate
            // from terrain following, while both null resolves to null.
            terrainFollowing == AlgorithmStatus.Activate -> terrainFollowing
            grasshopper == AlgorithmStatus.Configured
                    || grasshopper == AlgorithmStatus.Activate -> grasshopper

            else -> terrainFollowing ?: grasshopper
        }
    }

}
