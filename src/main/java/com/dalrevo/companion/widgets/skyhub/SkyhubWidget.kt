/*
 * Renders a compact Skyhub panel with a title, a scrolling list of vehicle log messages colored by
 * severity, and a recording control. The compact content gets one SkyhubWidgetViewModel and passes
 * it to both the log list and the controls, so both read the same state. Log rows are read from
 * logsState by index, with their leading bracketed prefixes removed. The controls collect
 * recordingState and show a restart, start or disabled button according to it. The full-size Draw
 * and size changes do nothing, and fullscreen is never offered.
 */
package com.dalrevo.companion.widgets.skyhub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.ui.components.theme.alertCritical
import com.dalrevo.companion.ui.components.theme.alertWarning
import com.dalrevo.companion.widgets.R
import com.dalrevo.companion.widgets.Widget
import com.dalrevo.facade.vehicle.skyhub.RecordingStateManager
import com.dalrevo.vsm.telemetry.VehicleLog

import kotlin.text.Regex

class SkyhubWidget: Widget() {

    override val kind: Kind
        get() = Kind.Skyhub

    /**
     * Size changes are ignored, because the compact layout fills whatever modifier it is given.
     */
    override fun onSizeChanged() = Unit

    /**
     * The full-size view draws nothing, so only DrawCompactContent produces visible content.
     */
    @Composable
    override fun Draw(modifier: Modifier) = Unit

    @Composable
    @Suppress("detekt:MAGIC_NUMBER")
    override fun DrawCompactContent(modifier: Modifier) {
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same
        // view model is reused across recompositions.
        val viewModel = viewModel<SkyhubWidgetViewModel>()

        // The surface color at 60% alpha lets whatever is behind the widget show through.
        Box(
            modifier = modifier.background(MaterialTheme.colorScheme.surface.copy(alpha = .6f)),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 5.dp).fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Skyhub",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleMedium
                )

                // weight(1f) gives the log list all the height left after the title and the
                // controls, which keeps the controls at the bottom however many logs there are.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    SkyhubLogs(viewModel)
                }

                RecordingControls(viewModel, Modifier.fillMaxWidth())
            }
        }
    }

    @Composable
    private fun SkyhubLogs(viewModel: SkyhubWidgetViewModel) {
        // strips leading "[...]" prefixes from log messages
        val regex = remember { Regex("^(?:\\[[^]]+]\\s*)+") }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            content = remember<LazyListScope.() -> Unit>(viewModel, regex) {
                @Suppress("detekt:MAGIC_NUMBER")
                {
                    // The row count comes from logsState.size, and each row looks up its entry by
                    // position.
                    items(viewModel.logsState.size) { index ->
                        val text = viewModel.logsState[index]
                        // For example, "[Net] [Rx] link up" becomes "link up". A message with no
                        // leading bracket group is left unchanged, and brackets later in the text
                        // are kept.
                        val message = regex.replace(text.message, "")
                        val style = MaterialTheme.typography.bodySmall.copy(lineHeight = 12.sp)
                        // This when is used as a value, so it must cover every
                        // VehicleLog.Severity. A new severity needs its own branch here.
                        val color = when (text.severity) {
                            VehicleLog.Severity.Info -> MaterialTheme.colorScheme.onSurfaceVariant
                            VehicleLog.Severity.Warning -> alertWarning
                            VehicleLog.Severity.Error -> alertCritical
                        }
                        // Long messages are cut off after two lines so that one entry cannot fill
                        // the list.
                        Text(
                            text = message,
                            color = color,
                            style = style,
                            maxLines = 2
                        )
                    }
                }
            }
        )
    }

    @Composable
    private fun RecordingControls(
        viewModel: SkyhubWidgetViewModel,
        modifier: Modifier = Modifier
    ) {
        // Collecting the flow as state makes the row recompose whenever the recording state
        // changes.
        val recordingState = viewModel.recordingState.collectAsState()

        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Ready shows an enabled button chosen by isRecording. Transitioning shows a disabled
            // record button. Unknown leaves the row empty.
            when (val state = recordingState.value) {
                is RecordingStateManager.State.Ready -> {
                    // show actions based on current recording status
                    if (state.isRecording) {
                        // While a recording is running, the only action offered is a restart,
                        // shown with a red tint.
                        RecordingButton(
                            text = stringResource(R.string.restart_recording),
                            icon = Icons.Filled.RadioButtonChecked,
                            tint = Color.Red,
                            enabled = true, // always allow restart
                            onClick = viewModel::restartRecording
                        )
                    } else {
                        // When not recording, the button starts a recording.
                        RecordingButton(
                            text = stringResource(R.string.record),
                            icon = Icons.Filled.Pause,
                            tint = MaterialTheme.colorScheme.outline,
                            enabled = true,
                            onClick = viewModel::startRecording
                        )
                    }
                }
                is RecordingStateManager.State.Transitioning -> {
                    // disable button while switching state
                    RecordingButton(
                        text = stringResource(R.string.record),
                        icon = Icons.Filled.Pause,
                        tint = MaterialTheme.colorScheme.outline,
                        enabled = false,
                        onClick = {}
                    )
                }
                // Unknown is matched as a single value, not with an is check.
                RecordingStateManager.State.Unknown -> {
                    // nothing to show
                }
            }
        }
    }

    @Composable
    private fun RecordingButton(
        text: String,
        icon: ImageVector,
        tint: Color,
        enabled: Boolean,
        onClick: () -> Unit
    ) {
        // The fixed 30 dp height keeps the button small enough for the compact panel.
        @Suppress("detekt:MAGIC_NUMBER")
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.height(30.dp),
            enabled = enabled
        ) {
            // The icon has no content description because the text beside it already labels the
            // button.
            Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 8.dp), tint = tint)
            Text(text, style = MaterialTheme.typography.bodySmall)
        }
    }

    /**
     * This widget is never shown fullscreen.
     */
    override val canBeFullscreen: Boolean
        get() = false

    override fun compareTo(other: Widget): Int {
        // Two SkyhubWidgets compare as equal. Any other widget is ordered by kind ordinal, so a
        // widget whose kind has a higher ordinal than Skyhub gives a negative result.
        return if (other is SkyhubWidget) 0 else kind.ordinal.compareTo(other.kind.ordinal)
    }
}
