/*
 * Presents two target algorithms as one, picking which to use from their combined status streams.
 * The selection flow drives both exposed state flows, which switch to the chosen algorithm's
 * stream on each change, and each control call resolves the current choice once before delegating.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.AlgorithmStatus
import com.dalrevo.skyhub.messaging.MissionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CompositeTargetAlgorithm(
    private val ttfAlgorithm: TargetAlgorithm,
    private val grasshopperAlgorithm: TargetAlgorithm,
) : TargetAlgorithm, AutoCloseable {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(CompositeTargetAlgorithm::class.java)
    }

    // An active TTF algorithm wins; otherwise grasshopper is used once it is configured or active
    val targetAlgorithm: Flow<TargetAlgorithm> = combine(
        ttfAlgorithm.algorithmState,
        grasshopperAlgorithm.algorithmState,
    ) { ttfState, ghState ->
        when {
            // For example, TTF Activate with grasshopper Configured still picks TTF, because this
            // branch is tested first.
            ttfState == AlgorithmStatus.Activate -> ttfAlgorithm
            ghState == AlgorithmStatus.Configured || ghState == AlgorithmStatus.Activate -> grasshopperAlgorithm
            else -> ttfAlgorithm
        }
    }

    /**
     * transformLatest cancels the previous algorithm's stream when the choice changes, so only the
     * selected one's statuses are emitted.
     */
    override val algorithmState: Flow<AlgorithmStatus> = targetAlgorithm.transformLatest { algorithm ->
        emitAll(algorithm.algorithmState)
    }

    override val missionState: Flow<MissionState> = targetAlgorithm.transformLatest { algorithm ->
        emitAll(algorithm.missionState)
    }

    /**
     * first() suspends until both state flows have emitted, as combine needs one value from each;
     * a later switch does not redirect this call.
     */
    override suspend fun start() {
        val targetAlgorithm = targetAlgorithm.first()
        targetAlgorithm.start()
    }

    override suspend fun pause() {
        val targetAlgorithm = targetAlgorithm.first()
        targetAlgorithm.pause()
    }

    override suspend fun resume() {
        val targetAlgorithm = targetAlgorithm.first()
        targetAlgorithm.resume()
    }

    override suspend fun clear() {
        val targetAlgorithm = targetAlgorithm.first()
        targetAlgorithm.clear()
    }

    /**
     * Each algorithm is closed only if it implements AutoCloseable, whether or not it is selected.
     */
    override fun close() {
        if (ttfAlgorithm is AutoCloseable) {
            ttfAlgorithm.close()
        }
        if (grasshopperAlgorithm is AutoCloseable) {
            grasshopperAlgorithm.close()
        }
    }

}
