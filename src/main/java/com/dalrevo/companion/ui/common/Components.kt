/*
 * Three Compose helpers that each place theme-styled text in a fixed-height row, which extends the
 * caller's modifier rather than replacing it. GroupTitle and Label differ only in height and text
 * style, while CompactParameter pairs a label with a control that the caller supplies.
 */
package com.dalrevo.companion.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The 40dp height is fixed whatever the font size, and the title sits at the top of that band.
 */
@Composable
fun GroupTitle(modifier: Modifier = Modifier, title: String) {
    Row(
        modifier = modifier.height(40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

@Composable
fun Label(modifier: Modifier = Modifier, label: String) {
    Row(
        modifier = modifier.height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * The label takes `fraction` of the row width, and the control gets what is left. For example, a
 * 400dp row with the default 0.5 gives each 200dp.
 */
@Composable
fun CompactParameter(
    modifier: Modifier = Modifier,
    label: String,
    fraction: Float = .5f,
    control: @Composable (Modifier) -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth().height(56.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A colon is appended, so "Speed" shows as "Speed:".
        Text(
            text = "%s:".format(label),
            modifier = Modifier.fillMaxWidth(fraction),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        // This fills only the width left after the label, because the Row measures its children in
        // order.
        control(Modifier.fillMaxWidth())
    }
}
