/*
 * Bundles four vehicle component states (mission upload, mission execution, autopilot and an
 * optional motors state) into one immutable value and judges whether they can coexist.
 * isConsistent runs all six pairs through overloaded private areCompatible tables, picked at
 * compile time by the argument types, and short-circuits on the first false pair. Each table is an
 * exhaustive when over both states with no else branch. Adding a subtype to any of these state
 * types therefore stops compilation until every table that uses it gets a row. A null motorsState
 * is matched as its own case rather than skipped.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState

/**
 * As a data class it gets equals and copy; isConsistent reads only these four properties and keeps
 * no other state.
 */
data class CompositeState(
    val missionUploadingState: MissionUploadingState,
    val missionExecutionState: MissionExecutionState,
    val autopilotState: AutopilotState,
    val motorsState: MotorsState?
) {

    /**
     * Empty, yet it still lets extension functions be declared on CompositeState.Companion.
     */
    companion object {}

    // True when every pair of component states can occur together.
    fun isConsistent(): Boolean {
        // Example: Uploaded, Executing, StandingBy, Disarmed passes the first three pairs but
        // fails at execution versus autopilot, so the last two checks never run. All four Unknown
        // with null motors passes every pair.
        return areCompatible(missionUploadingState, missionExecutionState)
                && areCompatible(missionUploadingState, autopilotState)
                && areCompatible(missionUploadingState, motorsState)
                && areCompatible(missionExecutionState, autopilotState)
                && areCompatible(missionExecutionState, motorsState)
                && areCompatible(autopilotState, motorsState)
    }

    /**
     * Upload versus execution: only Uploaded allows Executing, Uploading also rules out Paused,
     * and NotUploaded still allows Paused.
     */
    private fun areCompatible(
        missionUploadingState: MissionUploadingState,
        missionExecutionState: MissionExecutionState
    ): Boolean {
        return when (missionUploadingState) {
            MissionUploadingState.NotUploaded -> {
                when (missionExecutionState) {
                    is MissionExecutionState.Executing -> false
                    MissionExecutionState.NotExecuting -> true
                    is MissionExecutionState.Paused -> true
                    MissionExecutionState.Unknown -> true
                }
            }
            is MissionUploadingState.Uploading -> {
                when (missionExecutionState) {
                    is MissionExecutionState.Executing -> false
                    MissionExecutionState.NotExecuting -> true
                    is MissionExecutionState.Paused -> false
                    MissionExecutionState.Unknown -> true
                }
            }
            is MissionUploadingState.Uploaded -> {
                when (missionExecutionState) {
                    is MissionExecutionState.Executing -> true
                    MissionExecutionState.NotExecuting -> true
                    is MissionExecutionState.Paused -> true
                    MissionExecutionState.Unknown -> true
                }
            }
            // An unknown upload state is never the cause of inconsistency here; the other pairs
            // decide.
            MissionUploadingState.Unknown -> true
        }
    }

    /**
     * Upload versus autopilot: Uploading allows only Hovering and StandingBy, while NotUploaded
     * rules out Guided.
     */
    private fun areCompatible(
        missionUploadingState: MissionUploadingState,
        autopilotState: AutopilotState
    ): Boolean {
        return when (missionUploadingState) {
            MissionUploadingState.NotUploaded -> {
                when (autopilotState) {
                    is AutopilotState.Hovering -> true
                    AutopilotState.Landing -> true
                    is AutopilotState.Guided -> false
                    AutopilotState.ReturningToHome -> true
                    is AutopilotState.StandingBy -> true
                    AutopilotState.TakingOff -> true
                    // Unknown autopilot is rejected under every known upload state, here and in
                    // the Uploading and Uploaded rows.
                    AutopilotState.Unknown -> false
                }
            }
            is MissionUploadingState.Uploading -> {
                when (autopilotState) {
                    is AutopilotState.Hovering -> true
                    AutopilotState.Landing -> false
                    is AutopilotState.Guided -> false
                    AutopilotState.ReturningToHome -> false
                    is AutopilotState.StandingBy -> true
                    AutopilotState.TakingOff -> false
                    AutopilotState.Unknown -> false
                }
            }
            is MissionUploadingState.Uploaded -> {
                when (autopilotState) {
                    is AutopilotState.Hovering -> true
                    AutopilotState.Landing -> true
                    is AutopilotState.Guided -> true
                    AutopilotState.ReturningToHome -> true
                    is AutopilotState.StandingBy -> true
                    AutopilotState.TakingOff -> true
                    AutopilotState.Unknown -> false
                }
            }
            // This is the only branch in the table that lets an Unknown autopilot through.
            MissionUploadingState.Unknown -> true
        }
    }

    /**
     * Every branch returns true, so this pair never makes isConsistent false. The table still
     * fails compilation if a new upload or motors case appears.
     */
    private fun areCompatible(
        missionUploadingState: MissionUploadingState,
        motorsState: MotorsState?
    ): Boolean {
        return when (missionUploadingState) {
            MissionUploadingState.NotUploaded -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> true
                    // Null motors is accepted here, unlike in the execution and autopilot tables.
                    null -> true
                }
            }
            is MissionUploadingState.Uploading -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> true
                    null -> true
                }
            }
            is MissionUploadingState.Uploaded -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> true
                    null -> true
                }
            }
            MissionUploadingState.Unknown -> true
        }
    }

    private fun areCompatible(
        missionExecutionState: MissionExecutionState,
        motorsState: MotorsState?
    ): Boolean {
        // Executing needs Armed, NotExecuting and Paused take either, and null
        // matches only Unknown.
        return when (missionExecutionState) {
            is MissionExecutionState.Executing -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> false
                    null -> false
                }
            }
            MissionExecutionState.NotExecuting -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> true
                    null -> false
                }
            }
            is MissionExecutionState.Paused -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> true
                    null -> false
                }
            }
            // Unknown execution rejects both known motors values, so knowing the motors forces a
            // known execution state.
            MissionExecutionState.Unknown -> {
                when (motorsState) {
                    MotorsState.Armed -> false
                    MotorsState.Disarmed -> false
                    null -> true
                }
            }
        }
    }

    /**
     * Execution versus autopilot: Unknown pairs only with Unknown in both directions, which ties
     * the two unknowns together.
     */
    private fun areCompatible(
        missionExecutionState: MissionExecutionState,
        autopilotState: AutopilotState
    ): Boolean {
        return when (missionExecutionState) {
            is MissionExecutionState.Executing -> {
                // Executing accepts only TakingOff, Guided, Landing and ReturningToHome.
                when (autopilotState) {
                    is AutopilotState.Hovering -> false
                    AutopilotState.Landing -> true
                    is AutopilotState.Guided -> true
                    AutopilotState.ReturningToHome -> true
                    is AutopilotState.StandingBy -> false
                    AutopilotState.TakingOff -> true
                    AutopilotState.Unknown -> false
                }
            }
            // NotExecuting and Paused have identical rows: everything except Guided and Unknown.
            MissionExecutionState.NotExecuting -> {
                when (autopilotState) {
                    is AutopilotState.Hovering -> true
                    AutopilotState.Landing -> true
                    is AutopilotState.Guided -> false
                    AutopilotState.ReturningToHome -> true
                    is AutopilotState.StandingBy -> true
                    AutopilotState.TakingOff -> true
                    AutopilotState.Unknown -> false
                }
            }
            is MissionExecutionState.Paused -> {
                when (autopilotState) {
                    is AutopilotState.Hovering -> true
                    AutopilotState.Landing -> true
                    is AutopilotState.Guided -> false
                    AutopilotState.ReturningToHome -> true
                    is AutopilotState.StandingBy -> true
                    AutopilotState.TakingOff -> true
                    AutopilotState.Unknown -> false
                }
            }
            MissionExecutionState.Unknown -> {
                when (autopilotState) {
                    is AutopilotState.Hovering -> false
                    AutopilotState.Landing -> false
                    is AutopilotState.Guided -> false
                    AutopilotState.ReturningToHome -> false
                    is AutopilotState.StandingBy -> false
                    AutopilotState.TakingOff -> false
                    AutopilotState.Unknown -> true
                }
            }
        }
    }

    /**
     * Autopilot versus motors: each known autopilot state fixes the motors value, and Unknown
     * needs the motors to be null.
     */
    private fun areCompatible(
        autopilotState: AutopilotState,
        motorsState: MotorsState?
    ): Boolean {
        return when (autopilotState) {
            is AutopilotState.Hovering, is AutopilotState.Guided, AutopilotState.Landing, AutopilotState.ReturningToHome, AutopilotState.TakingOff -> {
                when (motorsState) {
                    MotorsState.Armed -> true
                    MotorsState.Disarmed -> false
                    null -> false
                }
            }
            is AutopilotState.StandingBy -> {
                // StandingBy is the only autopilot state that accepts Disarmed, and it rejects
                // Armed.
                when (motorsState) {
                    MotorsState.Armed -> false
                    MotorsState.Disarmed -> true
                    null -> false
                }
            }
            // Mirrors the execution-versus-motors rule: an unknown state accepts only null motors,
            // so a partly known snapshot with null motors fails.
            AutopilotState.Unknown -> {
                when (motorsState) {
                    MotorsState.Armed, MotorsState.Disarmed -> false
                    null -> true
                }
            }
        }
    }
}
