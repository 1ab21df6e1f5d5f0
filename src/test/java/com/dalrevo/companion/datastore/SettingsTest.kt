/*
 * Checks that preferences written through Settings come back from the app's DataStore, under
 * Robolectric with a plain Application. Each test starts from an emptied store. So a value read
 * back was either written in that test or is the fallback for an unsaved key. The sound service is
 * read both at its initial value and after a change reaches its flow.
 */
package com.dalrevo.companion.datastore

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider

import com.dalrevo.companion.dataStore
import com.dalrevo.companion.sound.SoundSettingsService
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Clearing the store before each test keeps a value saved by one test from being read as saved
     * by another.
     */
    @Before
    fun clearStore() = runBlocking<Unit> {
        context.dataStore.edit { it.clear() }
    }

    @Test
    fun experimentalFeaturesComeBackAsSavedAndUnsavedOnesFallBack() = runBlocking {
        Settings.ExperimentalFeatures.preserveData(
            context,
            ExperimentalFeatures(setOf(ExperimentalFeature.UseLightTheme(true), ExperimentalFeature.UseNewIcons(false)))
        )

        // set!! fails the test if the loaded features come back with no set at all.
        val set = Settings.ExperimentalFeatures.loadPreservedData(context).first().set!!

        assertTrue(ExperimentalFeature.UseLightTheme(true) in set)
        assertTrue(ExperimentalFeature.UseNewIcons(false) in set)
        // Never saved: no value, except the executor indicator, which is off in a release build.
        assertTrue(ExperimentalFeature.IsM300Supported(null) in set)
        assertTrue(ExperimentalFeature.ShowActiveExecutorIndicator(false) in set)
    }

    @Test
    fun simulatorPermissionFallsBackUntilSaved() = runBlocking {
        // Nothing is saved yet, so the default passed in, true, is what comes back.
        assertTrue(Settings.AllowToManageSimulatorFromUgCS.loadPreservedData(context, true).first())

        Settings.AllowToManageSimulatorFromUgCS.preserveData(context, false)

        assertFalse(Settings.AllowToManageSimulatorFromUgCS.loadPreservedData(context, true).first())
    }

    @Test
    fun soundSwitchesAreOnUntilTurnedOff() = runBlocking {
        val service = SoundSettingsService(context.dataStore)
        // Read right after construction, before anything is turned off, the switch is on.
        assertTrue(service.soundEnabled.value)

        service.setSoundEnabled(false)

        // The change reaches the flow asynchronously, so the test waits up to 5 s for a false
        // value instead of reading it at once.
        withTimeout(5_000) { service.soundEnabled.first { !it } }
        // Turning the sound off leaves the waypoint-arrival switch on.
        assertEquals(true, service.arrivedAtWaypointEnabled.value)
    }
}
