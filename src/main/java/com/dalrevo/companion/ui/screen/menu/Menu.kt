package com.dalrevo.companion.ui.screen.menu

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.dalrevo.companion.ui.screen.main.MainActivity

/**
 * The settings menu as a panel of the main screen; leaving it shows the main panel again.
 */
@Composable
fun Menu(
    modifier: Modifier = Modifier,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
) {
    MenuScreen(
        modifier = modifier,
        onClose = { openedPanel.value = MainActivity.OpenedPanel.Main },
    )
}
