package com.dalrevo.companion.offline.route

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

/**
 * The text of one start-from segment: the option's label on a single line.
 */
@Composable
internal fun SegmentLabel(option: UploadPanelViewModel.StartFromOption) {
    Text(
        text = stringResource(option.label),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
