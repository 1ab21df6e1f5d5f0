package com.dalrevo.companion.ui.screen.menu

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel for managing the state and business logic of the menu screen.
 *
 * - State is exposed as immutable [StateFlow] ([uiState])
 * - User actions are handled through public functions
 * - State updates are atomic using [MutableStateFlow.update]
 *
 * Responsibilities:
 * - Managing menu panel selection state
 * - Handling navigation between menu panels
 * - Providing snackbar notifications for user feedback
 */
class MenuViewModel : ViewModel() {

    /**
     * Internal mutable state holder.
     * Initialized with [MenuPanel.RTK] as the default selected panel.
     */
    private val _uiState = MutableStateFlow(MenuState(MenuPanel.RTK))

    /**
     * Public immutable state flow that UI components observe.
     * Use this in your composables/screens to react to state changes.
     *
     * Example usage in composable:
     * ```kotlin
     * val uiState by viewModel.uiState.collectAsState()
     * ```
     */
    val uiState: StateFlow<MenuState> = _uiState.asStateFlow()

    /**
     * The host state for displaying snackbar messages in the UI.
     * UI components should observe this to show snackbar notifications.
     */
    val snackbarHostState = SnackbarHostState()

    /**
     * Sets the displayed menu panel.
     *
     * @param panel The menu panel that should be shown
     */
    fun showMenu(panel: MenuPanel) {
        // update applies the copy atomically, so concurrent callers cannot overwrite each other's
        // state. StateFlow drops equal values, so reselecting the current panel emits nothing.
        _uiState.update { it.copy(selectedMenuPanel = panel) }
    }

    /**
     * Navigate to a specific menu panel.
     * Updates the selected menu panel which will trigger UI changes.
     *
     * @param panel The menu panel to navigate to
     */
    fun navigate(panel: MenuPanel) {
        // Selecting the panel already shown emits nothing, because StateFlow skips equal states.
        _uiState.update { it.copy(selectedMenuPanel = panel) }
    }

    /**
     * Displays a snackbar message to the user.
     *
     * @param message The text message to display
     * @param duration How long the snackbar should be visible (default: Short)
     * @return LiveData that emits the [SnackbarResult] (Dismissed or ActionPerformed)
     */
    fun notify(message: String, duration: SnackbarDuration = SnackbarDuration.Short): LiveData<SnackbarResult> =
        liveData {
            // The liveData block runs only once the result is observed, so an unobserved call
            // shows nothing. showSnackbar suspends until any earlier snackbar finishes and then
            // until this one is dismissed, and only then is its result emitted. The dismiss action
            // lets the user close a snackbar shown with Indefinite duration.
            emit(
                snackbarHostState.showSnackbar(
                    message = message,
                    duration = duration,
                    withDismissAction = true
                )
            )
        }
}
