package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.Transformation

/**
 * Maps the index reported by the vehicle through the uploaded mission's index transformations.
 * Returns null whenever no mission is uploaded or the state carries no index.
 */
class WpIndexFunction {
    suspend operator fun invoke(
        uploadingState: MissionUploadingState,
        executionState: MissionExecutionState
    ) : Int? = when (uploadingState) {
        is MissionUploadingState.Uploaded -> {
            // Only WpIndexTransformation entries take part, applied in list order. Reordering the
            // mission's transformations changes the result.
            val imageryTransformations = uploadingState.mission.transformations
                .filterIsInstance<Transformation.WpIndexTransformation>()

            when (executionState) {
                is MissionExecutionState.Executing.WaypointMission -> {
                    // With no index transformations the raw index is returned unchanged.
                    if (imageryTransformations.isEmpty()) {
                        executionState.currentCommandIndex
                    } else {
                        // Declared nullable so a transform returning null can end the chain. The
                        // result is then null rather than a partly shifted index.
                        var shiftedIndex: Int? = executionState.currentCommandIndex
                        imageryTransformations.forEach {
                            // apply each index transformation in turn, stopping once the index becomes null
                            shiftedIndex = shiftedIndex?.let(it::transform)
                        }
                        shiftedIndex
                    }
                }

                is MissionExecutionState.Executing.Resuming -> {
                    if (imageryTransformations.isEmpty()) {
                        executionState.targetWaypointIndex
                    } else if (executionState.targetWaypointIndex == null) {
                        executionState.targetWaypointIndex
                    } else {
                        var shiftedIndex = executionState.targetWaypointIndex
                        imageryTransformations.forEach {
                            // apply each index transformation in turn, stopping once the index becomes null
                            shiftedIndex = shiftedIndex?.let(it::transform)
                        }
                        shiftedIndex
                    }
                }

                is MissionExecutionState.Paused -> {
                    if (imageryTransformations.isEmpty()) {
                        executionState.targetWaypointIndex
                    } else if (executionState.targetWaypointIndex == null) {
                        executionState.targetWaypointIndex
                    } else {
                        var shiftedIndex = executionState.targetWaypointIndex
                        imageryTransformations.forEach {
                            // apply each index transformation in turn, stopping once the index becomes null
                            shiftedIndex = shiftedIndex?.let(it::transform)
                        }
                        shiftedIndex
                    }
                }

                // These states carry no index, so they always yield null.
                MissionExecutionState.Executing.UnknownMission -> {
                    //we have nothing to show, so just return null
                    null
                }
                MissionExecutionState.NotExecuting -> {
                    //we have nothing to show,
                    //because mission is not executing right now
                    null
                }
                MissionExecutionState.Unknown -> {
                    //we have nothing to show, so just return null
                    null
                }
            }
        }
        MissionUploadingState.NotUploaded -> {
            //mission is not uploaded,
            //so just return null
            null
        }
        MissionUploadingState.Unknown -> {
            //mission uploading state is unknown,
            //so just return null
            null
        }
        is MissionUploadingState.Uploading -> {
            //mission is still being uploaded,
            //so just return null
            null
        }
    }
}
