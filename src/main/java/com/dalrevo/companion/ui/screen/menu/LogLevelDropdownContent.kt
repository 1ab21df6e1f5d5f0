/*
 * Builds one dropdown item for each log level allowed in the current build type, with dividers
 * between neighbouring items. A click raises the shared restart flag, asks the view model to save
 * the level, watches the returned result against owner to log any error, and closes the menu.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import com.dalrevo.companion.BuildType
import com.dalrevo.companion.ui.state.LogLevel
import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel
import timber.log.Timber

// Menu items for the log levels available in this build; picking one saves it and asks for an app restart.
@Composable
internal fun ColumnScope.LogLevelDropdownContent(
    model: OtherSettingsViewModel,
    owner: LifecycleOwner,
    notifyRestartApp: MutableState<Boolean>,
    expanded: MutableState<Boolean>
) {
    val buildType = BuildType.current
    val availableLogLevels = LogLevel.entries.filter { it.isAvailableFor(buildType) }
    availableLogLevels.forEachIndexed { index, level ->
        val onClick = remember(model, level, owner) {
            {
                // The restart flag is raised before the save result arrives, so it is set even
                // when saving fails.
                notifyRestartApp.value = true

                model.saveSelectedLogLevel(level)
                    .observe(owner) { error ->
                        if (error != null) {
                            Timber.e(error, "Cannot change log level to ${level.levelNameId}.")
                        }
                    }
                // Closes the menu straight away rather than waiting for the save result.
                expanded.value = false
            }
        }
        DropdownMenuItem(
            text = {
                LogLevelItemText(level)
            },
            onClick = onClick
        )
        // A divider goes only between items: with three levels, indices 0 and 1 get one and index
        // 2 does not.
        if (index < availableLogLevels.lastIndex) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
