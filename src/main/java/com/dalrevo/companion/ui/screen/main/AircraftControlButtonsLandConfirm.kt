/*
 * Forwards to the view model's onLandConfirm and returns whatever it returns.
 */
package com.dalrevo.companion.ui.screen.main

suspend fun AircraftControlButtonsViewModel.landConfirm() = onLandConfirm()
