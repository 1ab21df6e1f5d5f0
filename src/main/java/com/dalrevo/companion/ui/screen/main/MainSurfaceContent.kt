/*
 * Builds the main screen as a layered stack: a top bar, widgets, a constrained content area and,
 * above them, whichever overlay panel the shared openedPanel state selects. The class itself is a
 * composable lambda, so an instance can be handed to anything that takes composable content. The
 * activity is passed in because Widgets, the constrained content and the authorization dialog need
 * it. openedPanel is read here and also handed to the top bar and each panel, so a write from any
 * of them recomposes this screen and changes which overlay shows.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalrevo.companion.offline.route.ProjectRouteLibrary
import com.dalrevo.companion.offline.route.SelectStartWaypointOverlay
import com.dalrevo.companion.offline.route.UploadPanel
import com.dalrevo.companion.ui.screen.menu.Menu
import com.dalrevo.companion.ui.screen.topbar.TopBar
import com.dalrevo.facade.settings.ExperimentalFeatures

class MainSurfaceContent(
    private val activity: MainActivity,
    private val openedPanel: MutableState<MainActivity.OpenedPanel>,
    private val experimentalFeatures: State<ExperimentalFeatures>,
    private val aircraftControlButtonsXoffset: MutableFloatState,
    private val aircraftControlButtonsYoffset: MutableFloatState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier.fillMaxSize(),
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Children of this Box are drawn in declaration order, so the top bar sits at
                    // the bottom of the stack and the panels chosen below cover it.
                    TopBar(
                        Modifier
                            .fillMaxWidth()
                            .align(Alignment.TopCenter),
                        openedPanel,
                    )

                    // Widgets is resolved with the activity as receiver, so it is called through
                    // with rather than passed the activity.
                    with(activity) {
                        Widgets(
                            modifier = Modifier.padding(top = 35.dp),
                        )
                    }

                    // Uses the same 35 dp top inset as Widgets, so both regions start at the same
                    // offset; change them together.
                    BoxWithConstraints(modifier = Modifier
                        .padding(top = 35.dp)
                        .fillMaxSize()) {
                        // The aircraft control button offsets are mutable states passed down, so
                        // changes made inside persist across recompositions of this screen.
                        BoxWithConstraintsContent(activity, experimentalFeatures, openedPanel, aircraftControlButtonsXoffset, aircraftControlButtonsYoffset)
                    }

                    // Reading openedPanel.value here subscribes this block, so setting the state
                    // to Upload, for example, replaces whatever overlay was showing with
                    // UploadPanel on the next recomposition.
                    when (openedPanel.value) {
                        MainActivity.OpenedPanel.Menu -> Menu(
                            modifier = Modifier.fillMaxSize(),
                            openedPanel = openedPanel
                        )
                        MainActivity.OpenedPanel.Upload -> UploadPanel(
                            modifier = Modifier.fillMaxSize(),
                            openedPanel = openedPanel,
                        )
                        MainActivity.OpenedPanel.MissionRouteLibrary -> {
                            ProjectRouteLibrary(
                                modifier = Modifier.fillMaxSize(),
                                openedPanel = openedPanel
                            )
                        }
                        MainActivity.OpenedPanel.SelectStartWaypoint -> SelectStartWaypointOverlay(
                            modifier = Modifier.fillMaxSize(),
                            openedPanel = openedPanel,
                        )
                        // Main adds no overlay, leaving the top bar, widgets and content visible.
                        MainActivity.OpenedPanel.Main -> Unit
                    }
                }
            }

            // Placed after the Column inside the Surface, so the dialog is composed above the
            // whole stack.
            with(activity) {
                AuthorizationDialog()
            }
        }
    }
}
