/*
 * Shows the login dialog and ties both of its callbacks to the view model. Dismissing only hides
 * the dialog. A successful login hides it too, then runs
 * LoginActionManager.executeLastCalledFunction.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dalrevo.companion.offline.route.LoginActionManager
import com.dalrevo.companion.ui.screen.UserLoginDialog
import com.dalrevo.companion.ui.screen.UserLoginDialogViewModel
import timber.log.Timber

@Composable
internal fun AuthorizationDialogContent(
    userLoginDialogViewModel: UserLoginDialogViewModel,
) {
    // Keying remember on the view model keeps the same lambda across recompositions and builds a
    // new one only when a different view model is passed.
    val onDismiss = remember(userLoginDialogViewModel) {
        {
            userLoginDialogViewModel.changeLoginDialogVisibility(false)
        }
    }

    val onLogin = remember(userLoginDialogViewModel) {
        {
            Timber.d("Login successfully.")

            userLoginDialogViewModel.changeLoginDialogVisibility(false)

            // This runs after the dialog has been told to hide.
            LoginActionManager.executeLastCalledFunction()
        }
    }

    UserLoginDialog(
        modifier = Modifier,
        onDismiss = onDismiss,
        onLogin = onLogin,
    )
}
