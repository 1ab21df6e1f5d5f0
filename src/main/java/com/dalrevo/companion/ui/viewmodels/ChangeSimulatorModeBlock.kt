/*
 * Runs a simulator mode change inside a LiveData builder and reports the outcome as one emitted
 * value: null on success, the caught Throwable on failure.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.LiveDataScope

import com.dalrevo.companion.simulator.SimulatorManager

import kotlin.Lazy

internal suspend fun LiveDataScope<Throwable?>.changeSimulatorModeBlock(
    enable: Boolean,
    latitude: Double?,
    longitude: Double?,
    simulatorManager: Lazy<SimulatorManager>
) {
    try {
        // The Lazy is first read here, so a failure while creating the manager is caught and
        // emitted like any other.
        simulatorManager.value.setSimulatorMode(enable, latitude, longitude)

        emit(null)
    } catch (ex: Throwable) {
        emit(ex)
    }
}
