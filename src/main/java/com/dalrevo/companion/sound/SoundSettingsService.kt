/*
 * Exposes two boolean sound preferences from a Preferences DataStore as StateFlows and writes them
 * back. A missing key reads as true, and each flow starts collecting at construction, holding true
 * until the first stored value arrives.
 */
package com.dalrevo.companion.sound

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.utils.log.logErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class SoundSettingsService(
    private val dataStore: DataStore<Preferences>,
) {

    /**
     * SupervisorJob keeps a failure in one flow's collection from cancelling the other's.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())

    val soundEnabled: StateFlow<Boolean> = dataStore.data
        .map { it[PreferencesConstants.soundEnabled] ?: true }
        .stateIn(scope, SharingStarted.Eagerly, true)

    val arrivedAtWaypointEnabled: StateFlow<Boolean> = dataStore.data
        .map { it[PreferencesConstants.arrivedAtWaypointEnabled] ?: true }
        .stateIn(scope, SharingStarted.Eagerly, true)

    /**
     * Suspends until DataStore has applied the edit; soundEnabled then receives the new value
     * through dataStore.data.
     */
    suspend fun setSoundEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesConstants.soundEnabled] = enabled }
    }

    suspend fun setArrivedAtWaypointEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesConstants.arrivedAtWaypointEnabled] = enabled }
    }

}
