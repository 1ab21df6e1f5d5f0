/*
 * Resets credentials to DEFAULT through the given credentials manager, logging and swallowing any
 * Throwable so the failure never reaches the caller.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.ucs.hci.facade.IUcsHciFacade

import timber.log.Timber

internal suspend fun resetCredentials(credentialsManager: IUcsHciFacade.CredentialsManager) {
    try {
        credentialsManager.updateCredentials(IUcsHciFacade.Credentials.DEFAULT, true)
    } catch (e: Throwable) {
        Timber.e(e, "Cannot reset credentials.")
    }
}
