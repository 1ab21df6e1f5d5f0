/*
 * Forwards to onReturnToHomeConfirm on the view model and returns its result.
 */
package com.dalrevo.companion.ui.screen.main

suspend fun AircraftControlButtonsViewModel.returnToHomeConfirm() =
    onReturnToHomeConfirm()
