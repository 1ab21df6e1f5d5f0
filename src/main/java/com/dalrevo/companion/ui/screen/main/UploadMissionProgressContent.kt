/*
 * Renders the mission-upload progress area as an object that can be invoked like a composable: a
 * full-width column whose contents depend on the Uploading sub-state passed in. A determinate bar
 * follows transfer progress, and an indeterminate bar with a waiting message shows while
 * confirmation is awaited.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalrevo.companion.R
import com.dalrevo.facade.vehicle.route.MissionUploadingState

/**
 * Holds one upload state that never changes, so showing a different state means invoking a
 * different instance.
 */
class UploadMissionProgressContent(
    private val uploadState: MissionUploadingState.Uploading
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (uploadState) {
                is MissionUploadingState.Uploading.InProgress -> {
                    // The progress value comes from the state this instance was built with.
                    LinearProgressIndicator(
                        progress = { uploadState.progress },
                        modifier = Modifier.fillMaxWidth(),
                        // No stop indicator is drawn at the end of the track
                        drawStopIndicator = {}
                    )
                }

                is MissionUploadingState.Uploading.WaitingForConfirmation -> {
                    // With no progress argument the bar is indeterminate, since no percentage is
                    // known while waiting.
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        text = stringResource(R.string.upload_route_dialog_waiting_for_skyhub_confirmation)
                    )
                }
            }
        }
    }
}
