/*
 * Draws a compact live-stream control card whose content comes from state held in the widget's
 * view model. LiveStreamControl collects five state flows (status, metrics, available cameras,
 * current camera and a stall flag) and passes plain values down to stateless composables: a header
 * with signal bars, a status label and a camera selector, then a metrics row, an error or warning
 * line, and an action button. User input goes back only through the view model's selectSource,
 * start and stop references. One accent colour is worked out per recomposition and shared by the
 * bars, the label and the metric values, so they always change colour together.
 */
package com.dalrevo.companion.widgets.stream

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrevo.companion.ui.components.theme.alertCritical
import com.dalrevo.companion.ui.components.theme.alertOk
import com.dalrevo.companion.ui.components.theme.alertWarning
import com.dalrevo.companion.ui.components.theme.rounded12
import com.dalrevo.companion.widgets.R
import com.dalrevo.companion.widgets.Widget
import com.dalrevo.facade.stream.LiveStream
import com.dalrevo.facade.video.Camera
import com.dalrevo.facade.video.label

private const val PLACEHOLDER = "N/A"

class LiveStreamWidget : Widget() {

    /**
     * Each widget instance creates and owns its own view model, and every composable below reads
     * from this one instance.
     */
    val viewModel = LiveStreamWidgetViewModel()

    override val kind: Kind
        get() = Kind.LiveStream

    /**
     * The host is told this widget has no fullscreen form, so only the compact content is meant to
     * be shown.
     */
    override val canBeFullscreen: Boolean
        get() = false

    /**
     * No size handling is needed because the layout fills whatever box it gets and shares out
     * spare height through weighted spacers.
     */
    override fun onSizeChanged() = Unit

    @Composable
    override fun Draw(modifier: Modifier) {
    }

    /**
     * The compact content is the whole control, and the host's modifier is applied to its root
     * column.
     */
    @Composable
    override fun DrawCompactContent(modifier: Modifier) = LiveStreamControl(modifier)

    /**
     * Widgets are ordered only by their kind's priority, so two widgets of the same kind compare
     * as 0.
     */
    override fun compareTo(other: Widget): Int =
        kind.priority.compareTo(other.kind.priority)

    @Composable
    private fun LiveStreamControl(modifier: Modifier) {
        // collectAsState subscribes to each flow while this composable is in composition, and any
        // emission recomposes the readers of that value.
        val status by viewModel.status.collectAsState()
        val metrics by viewModel.metrics.collectAsState()
        val availableSources by viewModel.availableSources.collectAsState()
        val currentSource by viewModel.currentSource.collectAsState()
        val isStreamStalled by viewModel.isStreamStalled.collectAsState()

        // A stalled stream is shown in the warning colour whatever its status
        val accentColor = if (isStreamStalled) alertWarning else status.accentColor()
        // This is null for every status except Error, and also when an Error carries no message.
        // LiveStreamErrorText then falls back to the offline string.
        val errorMessage = (status as? LiveStream.Status.Error)?.message

        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembering the method reference, keyed on the view model, hands the header the same
            // lambda on every recomposition, so a fresh reference does not force it to recompose.
            val onSelectSource = remember(viewModel) { viewModel::selectSource }
            LiveStreamHeader(
                status = status,
                accentColor = accentColor,
                networkBars = metrics.networkBars,
                availableSources = availableSources,
                currentSource = currentSource,
                onSelectSource = onSelectSource
            )

            // The two weighted spacers split the leftover height equally, which keeps the metrics
            // and message block centred between the header and the button.
            Spacer(modifier = Modifier.weight(1f))

            MetricsRow(metrics, accentColor)
            Spacer(modifier = Modifier.height(5.dp))

            // Error wins over stall. For an Error status while stalled, only the red error text
            // shows, yet the accent colour is still the warning colour because of the stall check
            // above.
            if (status is LiveStream.Status.Error) {
                LiveStreamErrorText(errorMessage)
            } else if (isStreamStalled) {
                LiveStreamWarningText()
            }

            Spacer(modifier = Modifier.weight(1f))

            // The start and stop references are remembered for the same reason as the selection
            // callback, so the button gets stable lambdas.
            val onStart = remember(viewModel) { viewModel::start }
            val onStop = remember(viewModel) { viewModel::stop }
            LiveStreamActionButton(status = status, onStart = onStart, onStop = onStop)
        }
    }

    /**
     * A long error message is cut to three lines with an ellipsis so the action button below keeps
     * its place.
     */
    @Composable
    private fun LiveStreamErrorText(errorMessage: String?) = Text(
        text = errorMessage ?: stringResource(R.string.stream_status_offline),
        style = MaterialTheme.typography.bodySmall.copy(lineHeight = 12.sp),
        color = alertCritical,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Start,
        modifier = Modifier.fillMaxWidth()
    )

    @Composable
    private fun LiveStreamWarningText() = Text(
        text = stringResource(R.string.stream_status_connection_warning),
        style = MaterialTheme.typography.bodySmall.copy(lineHeight = 12.sp),
        color = alertWarning,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Start,
        modifier = Modifier.fillMaxWidth()
    )

    /**
     * The bars and the label sit together on the left, and SpaceBetween pushes the source selector
     * to the right edge.
     */
    @Composable
    private fun LiveStreamHeader(
        status: LiveStream.Status,
        accentColor: Color,
        networkBars: Int,
        availableSources: List<Camera>,
        currentSource: Camera.Index?,
        onSelectSource: (Camera.Index) -> Unit
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SignalBars(networkBars, accentColor)
                Text(
                    text = status.label(),
                    color = accentColor,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.Bold,
                        lineHeight = 12.sp
                    )
                )
            }

            // While reconnecting, the selector leaves composition entirely, which also resets its
            // remembered expanded flag.
            if (status !is LiveStream.Status.Reconnecting) {
                SourceSelector(availableSources, currentSource, onSelectSource)
            }
        }
    }

    @Composable
    private fun SourceSelector(
        availableSources: List<Camera>,
        currentSource: Camera.Index?,
        onSelectSource: (Camera.Index) -> Unit
    ) {
        // Without reported cameras only the current source is offered
        val sources = availableSources.map { it.index }.ifEmpty { listOfNotNull(currentSource) }
        // The menu opens only when there are at least two choices. With one source the row cannot
        // be clicked and shows no arrow.
        val isEnabled = sources.size > 1
        // The shown label prefers the current source, then the first reported camera. For example,
        // with current null and cameras [A, B], it reads A even though nothing is selected.
        val displaySource = currentSource ?: availableSources.firstOrNull()?.index
        // The open or closed flag is local UI state. It survives recomposition but starts closed
        // again each time the selector re-enters composition.
        var expanded by remember { mutableStateOf(false) }

        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .clickable(enabled = isEnabled) { expanded = true }
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = displaySource.sourceLabel(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall.copy(lineHeight = 12.sp)
                )
                if (isEnabled) {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // The menu is anchored to the surrounding Box. Dismissing it, for example by tapping
            // outside, closes it without selecting anything.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Each item passes its index to the callback and then closes the menu. Picking the
                // source that is already current still calls the callback.
                sources.forEach { source ->
                    DropdownMenuItem(
                        text = {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Default.LinkOff,
                                    contentDescription = null,
                                    tint = Color.Unspecified,
                                    modifier = Modifier.size(18.dp)
                                )
                                Text(
                                    text = source.sourceLabel(),
                                    color = Color.Unspecified,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        },
                        onClick = {
                            onSelectSource(source)
                            expanded = false
                        }
                    )
                }
            }
        }
    }

    /**
     * A null index shows the same "N/A" placeholder that the metrics use for missing values.
     */
    private fun Camera.Index?.sourceLabel() = this?.label() ?: "N/A"

    @Composable
    private fun MetricsRow(metrics: LiveStreamMetrics, accentColor: Color) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // String.format uses the default locale, so 2.345f shows as "2.3", or "2,3" where a
            // comma is the decimal separator.
            Metric(
                label = stringResource(R.string.stream_stat_bitrate),
                value = metrics.bitrate?.let { "%.1f".format(it) } ?: "N/A",
                accentColor = accentColor
            )
            Metric(
                label = stringResource(R.string.stream_stat_fps),
                value = metrics.fps?.toString() ?: "N/A",
                accentColor = accentColor
            )
            Metric(
                label = stringResource(R.string.stream_stat_dropped),
                value = metrics.droppedFrames?.toString() ?: "N/A",
                accentColor = accentColor
            )
            // An empty quality counts as missing. With the defaults, a fresh metrics object shows
            // N/A in all four columns and no lit signal bars.
            Metric(
                label = stringResource(R.string.stream_stat_quality),
                value = metrics.quality.ifEmpty { "N/A" },
                accentColor = accentColor
            )
        }
    }

    @Composable
    private fun Metric(label: String, value: String, accentColor: Color) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall.copy(lineHeight = 12.sp)
            )
            Text(
                text = value,
                color = accentColor,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontWeight = FontWeight.Bold,
                    lineHeight = 12.sp
                )
            )
        }
    }

    @Composable
    private fun SignalBars(activeBars: Int, accentColor: Color) {
        Row(
            modifier = Modifier.height(11.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // The four bars are 5, 7, 9 and 11 dp tall, and the tallest matches the row height. A
            // bar lights when its index is below activeBars, so 2 lights the first two, 0 or less
            // lights none, and 4 or more lights all.
            repeat(4) { index ->
                val isActive = index < activeBars
                val barHeight = (5 + index * 2).dp
                Box(
                    modifier = Modifier
                        .width(2.5.dp)
                        .height(barHeight)
                        .clip(RoundedCornerShape(1.dp))
                        .background(
                            if (isActive) accentColor
                            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                        )
                )
            }
        }
    }

    @Composable
    private fun LiveStreamActionButton(
        status: LiveStream.Status,
        onStart: () -> Unit,
        onStop: () -> Unit
    ) {
        // Every branch assigns all five values. Kotlin's definite-assignment check fails the build
        // if a status case is added without a matching branch.
        val text: Int
        val background: Color
        val contentColor: Color
        val enabled: Boolean
        val onClick: () -> Unit
        when (status) {
            LiveStream.Status.Offline -> {
                text = R.string.stream_action_start
                background = MaterialTheme.colorScheme.primary
                contentColor = Color.White
                enabled = true
                onClick = onStart
            }

            // While connecting, the button is greyed out and disabled with a no-op click, so
            // neither start nor stop can be issued until the status changes.
            LiveStream.Status.Connecting -> {
                text = R.string.stream_action_connecting
                background = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                contentColor = Color.White
                enabled = false
                onClick = {}
            }

            is LiveStream.Status.Live -> {
                text = R.string.stream_action_stop
                background = alertCritical
                contentColor = Color.White
                enabled = true
                onClick = onStop
            }

            is LiveStream.Status.Reconnecting -> {
                text = R.string.stream_action_cancel
                background = alertWarning
                contentColor = Color.Black
                enabled = true
                onClick = onStop
            }

            is LiveStream.Status.Error -> {
                text = R.string.stream_action_retry
                background = alertCritical
                contentColor = Color.White
                enabled = true
                onClick = onStart
            }
        }

        // clickable comes after clip so the press ripple stays inside the rounded shape. When
        // enabled is false, taps are ignored.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
                .clip(rounded12)
                .background(background)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(text),
                color = contentColor,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
    }

    /**
     * Each status has its own string resource, and this label is shown in the header in the accent
     * colour.
     */
    @Composable
    private fun LiveStream.Status.label() = when (this) {
        LiveStream.Status.Offline -> stringResource(R.string.stream_state_offline)
        LiveStream.Status.Connecting -> stringResource(R.string.stream_state_connecting)
        is LiveStream.Status.Live -> stringResource(R.string.stream_state_live)
        is LiveStream.Status.Reconnecting -> stringResource(R.string.stream_state_reconnecting)
        is LiveStream.Status.Error -> stringResource(R.string.stream_state_error)
    }

    /**
     * Offline uses the theme's muted colour instead of an alert colour. Connecting and
     * Reconnecting share the warning colour.
     */
    @Composable
    private fun LiveStream.Status.accentColor() = when (this) {
        is LiveStream.Status.Live -> alertOk
        LiveStream.Status.Connecting,
        is LiveStream.Status.Reconnecting -> alertWarning

        is LiveStream.Status.Error -> alertCritical
        LiveStream.Status.Offline -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    /**
     * Any two LiveStreamWidget instances are equal whatever their view models hold. The
     * class-based hash code agrees with that, so a set or map key holds at most one of them.
     */
    override fun equals(other: Any?): Boolean = other is LiveStreamWidget

    override fun hashCode(): Int = javaClass.hashCode()
}
