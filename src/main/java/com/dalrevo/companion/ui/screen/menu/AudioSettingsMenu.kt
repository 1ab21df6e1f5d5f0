/*
 * Renders a scrollable audio settings screen with two labelled switches, each bound to a flow in
 * AudioSettingsViewModel. Each switch shows the collected flow value, and toggling it launches the
 * matching view model setter in a coroutine tied to this composition.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.common.CompactParameter
import com.dalrevo.companion.ui.common.GroupTitle
import com.dalrevo.companion.ui.viewmodels.AudioSettingsViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun AudioSettingsMenu(
    modifier: Modifier = Modifier,
    model: AudioSettingsViewModel = koinViewModel()
) {
    // collectAsState subscribes to the flow and recomposes this screen whenever it emits a new
    // value.
    val soundEnabled by model.soundEnabled.collectAsState()
    // The scope is cancelled when this composable leaves the composition, so any setter call still
    // running at that point is cancelled too.
    val scope = rememberCoroutineScope()
    val arrivedAtWaypointEnabled by model.arrivedAtWaypointEnabled.collectAsState()

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GroupTitle(
            title = stringResource(R.string.audio)
        )

        CompactParameter(
            label = stringResource(R.string.sound_enabled)
        ) {
            // The checked value comes only from the flow, not from local state, so the switch
            // shows the new position only after the flow emits it.
            Switch(
                checked = soundEnabled,
                onCheckedChange = { enabled ->
                    scope.launch {
                        // Each toggle starts its own coroutine, so quick repeated taps can leave
                        // several setter calls running at once.
                        model.setSoundEnabled(enabled)
                    }
                }
            )
        }
        CompactParameter(
            label = stringResource(R.string.enabled_arrive_at_waypoint_sound)
        ) {
            Switch(
                checked = arrivedAtWaypointEnabled,
                onCheckedChange = { enabled ->
                    scope.launch {
                        // This works the same way as the sound switch but writes the
                        // arrive-at-waypoint setting.
                        model.setArrivedAtWaypointEnabled(enabled)
                    }
                }
            )
        }
    }
}
