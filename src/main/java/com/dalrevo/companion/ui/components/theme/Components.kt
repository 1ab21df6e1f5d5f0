/*
 * Supplies segmented button colors taken from the current MaterialTheme color scheme, so the
 * buttons follow whatever scheme the enclosing theme provides at the call site.
 */
package com.dalrevo.companion.ui.components.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composable

/**
 * Must run inside composition because it reads MaterialTheme; both states share the outline
 * border, so only fill and content color mark selection.
 */
@Composable
fun segmentButtonColors(): SegmentedButtonColors =
    SegmentedButtonDefaults.colors(
        activeContainerColor = MaterialTheme.colorScheme.outlineVariant,
        activeContentColor = MaterialTheme.colorScheme.onSurface,
        activeBorderColor = MaterialTheme.colorScheme.outline,
        inactiveContainerColor = MaterialTheme.colorScheme.background,
        inactiveContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        inactiveBorderColor = MaterialTheme.colorScheme.outline,
    )
