package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.common.CompactParameter

import timber.log.Timber

/**
 * The settings menu: a back button and the list of available panels on the left, the selected
 * panel on the right, and the snackbar host that shows the panels' messages. [onClose] leaves the
 * menu.
 */
@Composable
fun MenuScreen(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    menuViewModel: MenuViewModel = viewModel(),
) {
    val uiState by menuViewModel.uiState.collectAsState()

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(menuViewModel.snackbarHostState) },
    ) { padding ->
        Row(
            modifier = Modifier
                .padding(padding)
                .background(MaterialTheme.colorScheme.background)
                .fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .width(220.dp)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .padding(8.dp)
            ) {
                IconButton(onClick = onClose) {
                    Icon(
                        painter = painterResource(R.drawable.back_settings),
                        contentDescription = stringResource(R.string.menu_back),
                    )
                }
                // Panels that this build does not offer are left out of the list.
                MenuPanel.entries.filter { it.isAvailable }.forEach { panel ->
                    NavigationDrawerItem(
                        label = { Text(stringResource(panel.label)) },
                        icon = { MenuPanelIcon(panel.icon) },
                        selected = panel == uiState.selectedMenuPanel,
                        onClick = { menuViewModel.navigate(panel) },
                    )
                }
            }
            VerticalDivider()
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(start = 16.dp)
            ) {
                when (uiState.selectedMenuPanel) {
                    MenuPanel.RTK -> RtkSettingsMenu(menuViewModel = menuViewModel)
                    MenuPanel.DronePrefs -> DroneSettingsMenu(menuViewModel = menuViewModel)
                    MenuPanel.Audio -> AudioSettingsMenu()
                    MenuPanel.LiveStreamPrefs -> LiveStreamSettingsMenu()
                    MenuPanel.OtherPrefs -> OtherSettingsMenu(menuViewModel = menuViewModel)
                    MenuPanel.About -> AboutMenu()
                }
            }
        }
    }
}

@Composable
private fun MenuPanelIcon(icon: MenuIcon) {
    when (icon) {
        is MenuIcon.Compose -> Icon(imageVector = icon.vector, contentDescription = null)
        is MenuIcon.DrawableResource -> Icon(painter = painterResource(icon.id), contentDescription = null)
    }
}

/**
 * Observes the result of a view model command: a failure is logged and shown in the menu's
 * snackbar as [message] followed by the error's text; success shows nothing.
 */
internal fun LiveData<Throwable?>.notifyFailure(
    owner: LifecycleOwner,
    menuViewModel: MenuViewModel,
    message: String,
) {
    observe(owner) { error ->
        if (error != null) {
            Timber.e(error, message)
            // The snackbar is shown only while its LiveData is observed.
            menuViewModel.notify("$message (${error.message})").observe(owner) {}
        }
    }
}

/**
 * A parameter row with a switch. The switch also carries the label, so accessibility services can
 * name it.
 */
@Composable
internal fun SwitchParameter(
    label: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    CompactParameter(label = label) {
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.semantics { contentDescription = label },
            enabled = enabled,
        )
    }
}
