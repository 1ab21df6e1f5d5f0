/*
 * Gives the audio settings screen the sound toggles as state flows plus suspending setters, all
 * passed through to a SoundSettingsService from Koin.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.dalrevo.companion.sound.SoundSettingsService
import kotlinx.coroutines.flow.StateFlow
import org.koin.java.KoinJavaComponent

class AudioSettingsViewModel : ViewModel() {

    /**
     * Koin's inject resolves the service on first access, so the getters and setters all share one
     * instance.
     */
    private val soundSettingsService: SoundSettingsService by KoinJavaComponent.inject(SoundSettingsService::class.java)

    /**
     * The getter reads the service's flow on each access instead of keeping its own copy.
     */
    val soundEnabled: StateFlow<Boolean>
        get() = soundSettingsService.soundEnabled

    val arrivedAtWaypointEnabled: StateFlow<Boolean>
        get() = soundSettingsService.arrivedAtWaypointEnabled

    suspend fun setSoundEnabled(enabled: Boolean) {
        soundSettingsService.setSoundEnabled(enabled)
    }

    suspend fun setArrivedAtWaypointEnabled(enabled: Boolean) {
        soundSettingsService.setArrivedAtWaypointEnabled(enabled)
    }
}
