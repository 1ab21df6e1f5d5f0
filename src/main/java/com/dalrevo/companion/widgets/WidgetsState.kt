/*
 * Holds the master widget together with the compact widget's state as one value.
 */
package com.dalrevo.companion.widgets

data class WidgetsState(
    val masterWidget: Widget,
    val compactWidgetState: WidgetsViewModel.CompactWidgetState
)
