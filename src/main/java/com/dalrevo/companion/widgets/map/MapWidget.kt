/*
 * Provides the map widget, which draws the shared MapComponent map in either full or compact mode.
 * Full mode composes the map and then a vertical action bar, both with the same modifier. Compact
 * mode draws only the compact map, followed by a transparent, empty Surface. The action bar reads
 * the uiState of MapViewModel to pick the rotation icon and passes taps on the rotation and drone
 * buttons to the view model. The layers button instead sets a remembered local flag that composes
 * the layers dialog. Widgets sort by the priority of their kind.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.ui.components.theme.tonalButtonColor
import com.dalrevo.companion.widgets.R
import com.dalrevo.companion.widgets.Widget
import com.dalrevo.facade.MapPhrase

class MapWidget : Widget() {

    override val kind = Widget.Kind.Map
    override val canBeFullscreen = true

    @Composable
    override fun Draw(modifier: Modifier) =
        MapMaxWidget(modifier)

    @Composable
    override fun DrawCompactContent(modifier: Modifier) {
        MapMinWidget(modifier)

        // Takes the same modifier as the compact map drawn just before it, and both of its colors
        // are transparent with empty content, so it adds nothing visible.
        Surface(
            modifier = modifier,
            color = Color.Transparent,
            contentColor = Color.Transparent,
        ) {
        }
    }

    /**
     * Compares only the kind's priority, so two widgets of the same kind compare as equal (result
     * 0).
     */
    override fun compareTo(other: Widget) =
        kind.priority.compareTo(other.kind.priority)

    @Composable
    private fun MapMaxWidget(
        modifier: Modifier = Modifier,
    ) {

        // Both modes go through MapComponent, and only compactMode differs between them.
        with (MapComponent) {
            Map(modifier, compactMode = false)
        }

        // The action bar is composed only in full mode, never by DrawCompactContent.
        MapActionBar(modifier)
    }

    @Composable
    private fun MapMinWidget(
        modifier: Modifier = Modifier
    ) {
        with (MapComponent) {
            Map(modifier, compactMode = true)
        }
    }

    @Composable
    fun MapActionBar(
        modifier: Modifier = Modifier,
        model: MapViewModel = viewModel()
    ) {
        // Collecting uiState recomposes the bar whenever it emits, which swaps the rotation icon
        // below.
        val uiState by model.uiState.collectAsState()

        // Set only by the layers button; this state survives recomposition but not leaving the
        // composition.
        var showLayers by remember { mutableStateOf(false) }

        // The dialog call is composed while the flag is true, and the flag is reset to false
        // during that same pass.
        if (showLayers) {
            MapComponent.MapLayersDialog()
            showLayers = false
        }

        // Moves the column 44 dp down before padding. Three 48 dp buttons with two 4 dp gaps take
        // 152 dp, plus 10 dp of vertical padding.
        Column (
            modifier = modifier.offset(y = 44.dp).padding(horizontal = 8.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            IconButton(
                onClick = model::switchMapRotation,
                modifier = Modifier.size(48.dp),
                colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = 0.4f))
            ) {
                // Uses ic_compass while rotation is enabled and ic_compass_north otherwise, and
                // the click toggles this through switchMapRotation.
                Icon(
                    ImageVector.vectorResource(
                        if (uiState.isRotationEnabled) R.drawable.ic_compass
                        else R.drawable.ic_compass_north
                    ),
                    MapPhrase.LockMapRotation.localized,
                    modifier = Modifier.size(32.dp),
                    tint = tonalButtonColor
                )
            }

            IconButton(
                onClick = { model.focusOnDrone() },
                modifier = Modifier.size(48.dp),
                colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = 0.4f))
            ) {
                Icon(
                    ImageVector.vectorResource(R.drawable.ic_drone),
                    MapPhrase.FocusOnDrone.localized,
                    modifier = Modifier.size(32.dp),
                    tint = tonalButtonColor
                )
            }

            IconButton(
                onClick = { showLayers = true },
                modifier = Modifier.size(48.dp),
                colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = 0.4f))
            ) {
                // This icon comes from the app-level R class, unlike the other two icons, which
                // come from the widgets R.
                Icon(
                    ImageVector.vectorResource(com.dalrevo.companion.R.drawable.ic_phase),
                    MapPhrase.MapLayers.localized,
                    modifier = Modifier.size(32.dp),
                    tint = tonalButtonColor
                )
            }
        }
    }

    /**
     * Nothing in this widget reacts to size changes.
     */
    override fun onSizeChanged() {}
}
