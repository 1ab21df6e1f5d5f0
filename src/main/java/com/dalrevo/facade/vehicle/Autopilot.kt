/*
 * Autopilot commands as suspend calls, with the current mode observed through state.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.StateFlow

interface Autopilot {

    val state: StateFlow<AutopilotState>

    suspend fun takeoff()

    suspend fun returnHome()

    suspend fun land()

    suspend fun hold()
}
