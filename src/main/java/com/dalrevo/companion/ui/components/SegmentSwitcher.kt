/*
 * Renders a two-segment Off/On toggle for a nullable boolean and reports taps through onChange
 * without changing any state itself, so the caller must update selected for the highlight to move.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.dalrevo.companion.ui.components.theme.segmentButtonColors

/**
 * A null value highlights neither segment, because each button compares selected against false or
 * true exactly.
 */
@Composable
fun SegmentSwitcher(
    modifier: Modifier = Modifier,
    onChange: (Boolean) -> Unit,
    selected: State<Boolean?> = mutableStateOf(false),
    enabled: Boolean = true
) {
    SingleChoiceSegmentedButtonRow(
        modifier = modifier,
    ) {
        // Index 0 of 2 gives the left end shape; tapping it reports false even when Off is already
        // selected.
        SegmentedButton(
            selected = selected.value == false,
            onClick = { onChange(false) },
            modifier = Modifier,
            shape = SegmentedButtonDefaults.itemShape(
                index = 0, count = 2
            ),
            enabled = enabled,
            colors = segmentButtonColors(),
            label = { Text(text = "Off") },
        )

        // Index 1 of 2 gives the right end shape; tapping reports true.
        SegmentedButton(
            selected = selected.value == true,
            onClick = { onChange(true) },
            modifier = Modifier,
            shape = SegmentedButtonDefaults.itemShape(
                index = 1, count = 2
            ),
            enabled = enabled,
            colors = segmentButtonColors(),
            label = { Text(text = "On") },
        )
    }
}
