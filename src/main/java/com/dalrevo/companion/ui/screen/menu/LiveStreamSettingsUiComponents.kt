/*
 * Renders the live stream panel straight from the view model's state flows and sends every edit
 * back through the model's setters. The composable keeps no state of its own, so each control
 * shows what the model last emitted, and a tap or keystroke appears on screen only once the model
 * publishes the new value. Two flags gate different controls: streaming locks the two text fields,
 * while availability disables only the bitrate and quality rows.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.common.CompactParameter
import com.dalrevo.companion.ui.common.GroupTitle
import com.dalrevo.companion.ui.components.theme.segmentButtonColors
import com.dalrevo.companion.ui.viewmodels.LiveStreamBitratePreset
import com.dalrevo.companion.ui.viewmodels.LiveStreamSettingsViewModel
import com.dalrevo.facade.stream.LiveStream

import org.koin.androidx.compose.koinViewModel

/**
 * The live stream panel: the stream widget switch, the RTMP address and key, and the aircraft's
 * bitrate and quality. Address and key cannot change while a stream runs.
 */
@Composable
fun LiveStreamSettingsMenu(
    modifier: Modifier = Modifier,
    model: LiveStreamSettingsViewModel = koinViewModel(),
) {
    // Each collectAsState recomposes the panel whenever its flow emits. These are read-only
    // snapshots; every change goes through a model setter further down.
    val available by model.liveStreamAvailable.collectAsState()
    val widgetEnabled by model.isWidgetEnabled.collectAsState()
    val streaming by model.isStreaming.collectAsState()
    val rtmpUrl by model.rtmpUrl.collectAsState()
    val rtmpUrlValid by model.isRtmpUrlValid.collectAsState()
    val streamKey by model.streamKey.collectAsState()
    val bitrate by model.bitrate.collectAsState()
    val quality by model.quality.collectAsState()

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GroupTitle(title = stringResource(R.string.stream))
        // Unavailability only adds this notice. The widget switch and both RTMP fields stay
        // editable, and only the segmented rows below are disabled through enabled = available.
        if (!available) {
            Text(stringResource(R.string.live_stream_not_available))
        }
        SwitchParameter(
            label = stringResource(R.string.live_stream_widget),
            checked = widgetEnabled,
            onCheckedChange = { model.setWidgetEnabled(it) },
        )
        // Each keystroke goes to setRtmpUrl, and the field shows whatever rtmpUrl emits back, so
        // the model decides the final text. Validity comes from the separate isRtmpUrlValid flow
        // and is not computed here.
        OutlinedTextField(
            value = rtmpUrl,
            onValueChange = model::setRtmpUrl,
            modifier = Modifier.fillMaxWidth(),
            enabled = !streaming,
            label = { Text(stringResource(R.string.rtmp_url)) },
            singleLine = true,
            isError = !rtmpUrlValid,
            supportingText = if (rtmpUrlValid) null else {
                { Text(stringResource(R.string.rtmp_url_invalid)) }
            },
        )
        OutlinedTextField(
            value = streamKey,
            onValueChange = model::setStreamKey,
            modifier = Modifier.fillMaxWidth(),
            enabled = !streaming,
            label = { Text(stringResource(R.string.stream_key)) },
            singleLine = true,
        )
        // There is one segment per preset, in enum declaration order. itemShape rounds only the
        // outer corners of the row: in a row of three, index 0 gets the left corners, index 2 the
        // right, and index 1 stays square.
        CompactParameter(label = stringResource(R.string.bitrate)) {
            val presets = LiveStreamBitratePreset.entries
            SingleChoiceSegmentedButtonRow {
                presets.forEachIndexed { index, preset ->
                    SegmentedButton(
                        selected = bitrate == preset,
                        onClick = { model.setBitrate(preset) },
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = presets.size),
                        enabled = available,
                        colors = segmentButtonColors(),
                        label = {
                            Text(
                                preset.mbps?.let { stringResource(R.string.bitrate_mbps, it) }
                                    ?: stringResource(R.string.bitrate_auto)
                            )
                        },
                    )
                }
            }
        }
        CompactParameter(label = stringResource(R.string.quality)) {
            // Quality segments are labelled with the enum constant names as they are, not with
            // localized strings. A segment is selected when it equals the value from the quality
            // flow.
            val qualities = LiveStream.Quality.entries
            SingleChoiceSegmentedButtonRow {
                qualities.forEachIndexed { index, value ->
                    SegmentedButton(
                        selected = quality == value,
                        onClick = { model.setQuality(value) },
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = qualities.size),
                        enabled = available,
                        colors = segmentButtonColors(),
                        label = { Text(value.name) },
                    )
                }
            }
        }
    }
}
