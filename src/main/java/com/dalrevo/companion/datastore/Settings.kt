/*
 * Saves and reads three groups of app settings in the app's preferences DataStore: NTRIP
 * correction-service credentials, a set of experimental feature flags, and one flag for managing
 * the simulator from UgCS. Each group is a subclass of the sealed Settings class. Its companion
 * offers loadPreservedData, which maps the DataStore data flow into a model, and a suspend
 * preserveData, which writes through DataStore edit. The NTRIP password is encrypted with a
 * CryptographyService taken from Koin and stored as Base64 text, and loading reverses both steps.
 * Every load flow emits again whenever the store changes.
 */
package com.dalrevo.companion.datastore

import android.content.Context

import androidx.datastore.preferences.core.edit

import com.dalrevo.companion.BuildType
import com.dalrevo.companion.cryptoraphy.CryptographyService
import com.dalrevo.companion.dataStore
import com.dalrevo.companion.datastore.PreferencesConstants.IsM300SupportEnabled
import com.dalrevo.companion.datastore.PreferencesConstants.activeExecutorIndicator
import com.dalrevo.companion.datastore.PreferencesConstants.allowLowFreqObstacleTelemetry
import com.dalrevo.companion.datastore.PreferencesConstants.allowManageSimulatorFromUgcs
import com.dalrevo.companion.datastore.PreferencesConstants.allowToMoveRouteControlButtons
import com.dalrevo.companion.datastore.PreferencesConstants.ntripLoginPreference
import com.dalrevo.companion.datastore.PreferencesConstants.ntripMountpointPreference
import com.dalrevo.companion.datastore.PreferencesConstants.ntripPasswordPreference
import com.dalrevo.companion.datastore.PreferencesConstants.ntripPortPreference
import com.dalrevo.companion.datastore.PreferencesConstants.ntripUrlPreference
import com.dalrevo.companion.datastore.PreferencesConstants.useLightTheme
import com.dalrevo.companion.datastore.PreferencesConstants.useNewIcons
import com.dalrevo.facade.rtk.NtripSettings
import com.dalrevo.facade.settings.ExperimentalFeature

import kotlin.io.encoding.Base64

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import org.koin.java.KoinJavaComponent

import timber.log.Timber

sealed class Settings {
    /**
     * Port is kept as text here, so an empty string can mean that no port is stored.
     */
    class Ntrip(val url: String, val login: String, val password: String, val port: String, val mountPoint: String) : Settings() {
        companion object {
            /**
             * An empty port becomes 0, and "2101" becomes 2101. Any other non-numeric text makes
             * toInt throw NumberFormatException.
             */
            fun Ntrip.toNtripSettings(): NtripSettings = NtripSettings(
                url = url,
                login = login,
                port = port.takeIf { it.isNotEmpty() }?.toInt() ?: 0,
                password = password,
                mountPoint = mountPoint
            )

            /**
             * Each emission builds a new Ntrip from the current preferences. A missing key becomes
             * an empty string, so the result always has non-null fields.
             */
            fun loadPreservedData(applicationContext: Context): Flow<Ntrip> {
                // The delegate is lazy, so Koin is queried only when the map block first decodes a
                // stored password.
                val cryptographyService by KoinJavaComponent.inject<CryptographyService>(CryptographyService::class.java)

                return applicationContext.dataStore.data.map { preferences ->
                    val url = preferences[ntripUrlPreference].orEmpty()
                    val login = preferences[ntripLoginPreference].orEmpty()
                    // Password is stored encrypted and Base64-encoded
                    val password = preferences[ntripPasswordPreference]?.let {
                        // This undoes preserveData in reverse order: it Base64-decodes first and
                        // then decrypts.
                        cryptographyService.decryptToString(Base64.decode(it))
                    }.orEmpty()
                    // The port is stored as a number by preserveData and turned back into text
                    // here. For example, 2101 becomes "2101", and a missing key becomes "", which
                    // toNtripSettings maps to 0.
                    val port = preferences[ntripPortPreference]?.toString().orEmpty()
                    val mountPoint = preferences[ntripMountpointPreference].orEmpty()

                    Ntrip(
                        url = url,
                        login = login,
                        password = password,
                        port = port,
                        mountPoint = mountPoint
                    )
                }
            }

            suspend fun preserveData(
                applicationContext: Context,
                ntripSettings: NtripSettings,
            ) {
                // The logged copy has its password replaced, so the plain password never reaches
                // this log line.
                Timber.d("Preserving NTRIP data to shared preferences: %s", ntripSettings.copy(password = "***"))

                val cryptographyService by KoinJavaComponent.inject<CryptographyService>(CryptographyService::class.java)

                // Encryption runs before the edit starts, and the encoded String fits the string
                // preference used for the password.
                val encryptedPassword = Base64
                    .encode(cryptographyService.encryptString(ntripSettings.password))

                // All five keys are written in one edit transaction, so collectors of
                // loadPreservedData never see a partly updated NTRIP set.
                applicationContext.dataStore.edit {
                    it[ntripPasswordPreference] = encryptedPassword
                    it[ntripUrlPreference] = ntripSettings.url
                    it[ntripLoginPreference] = ntripSettings.login
                    // The port is written as an Int, unlike the other fields, which are strings.
                    it[ntripPortPreference] = ntripSettings.port
                    it[ntripMountpointPreference] = ntripSettings.mountPoint
                }
            }
        }
    }

    class ExperimentalFeatures : Settings() {
        companion object {
            fun loadPreservedData(applicationContext: Context): Flow<com.dalrevo.facade.settings.ExperimentalFeatures> {
                // The set holds one entry for each of the six feature types. Apart from the
                // executor indicator, a key that was never stored passes null rather than false.
                return applicationContext.dataStore.data.map { preferences ->
                    val set = setOf<ExperimentalFeature>(
                        ExperimentalFeature.IsM300Supported(preferences[IsM300SupportEnabled]),
                        ExperimentalFeature.UseNewIcons(preferences[useNewIcons]),
                        // Enabled by default on non-release builds when not stored
                        ExperimentalFeature.ShowActiveExecutorIndicator(
                            preferences[activeExecutorIndicator] ?: (BuildType.current != BuildType.Release)
                        ),
                        ExperimentalFeature.AllowToMoveRouteControlButtons(preferences[allowToMoveRouteControlButtons]),
                        ExperimentalFeature.AllowLowFreqObstacleTelemetry(preferences[allowLowFreqObstacleTelemetry]),
                        ExperimentalFeature.UseLightTheme(preferences[useLightTheme]),
                    )
                    // The resulting set is wrapped in the facade model type that preserveData
                    // accepts back.
                    com.dalrevo.facade.settings.ExperimentalFeatures(set = set)
                }
            }

            /**
             * For each of the six feature types, the enabled value of the first matching entry is
             * written in its own edit. If the set is null, if a type is missing from it, or if its
             * enabled is null, that stored value stays as it was. For example, a set with only
             * UseLightTheme(true) writes just useLightTheme. The writes are separate transactions,
             * so a failure partway leaves the earlier flags saved.
             */
            suspend fun preserveData(
                applicationContext: Context,
                experimentalFeatures: com.dalrevo.facade.settings.ExperimentalFeatures,
            ) {
                experimentalFeatures.set?.filterIsInstance<ExperimentalFeature.IsM300Supported>()
                    ?.firstOrNull()?.enabled?.let {
                        applicationContext.dataStore.edit { preferences ->
                            preferences[IsM300SupportEnabled] = it
                        }
                    }
                experimentalFeatures.set?.filterIsInstance<ExperimentalFeature.UseNewIcons>()
                    ?.firstOrNull()?.enabled?.let {
                        applicationContext.dataStore.edit { preferences ->
                            preferences[useNewIcons] = it
                        }
                    }
                experimentalFeatures.set?.filterIsInstance<ExperimentalFeature.AllowToMoveRouteControlButtons>()
                    ?.firstOrNull()?.enabled?.let {
                        applicationContext.dataStore.edit { preferences ->
                            preferences[allowToMoveRouteControlButtons] = it
                        }
                    }
                // Once this value is stored explicitly, the build-type default in
                // loadPreservedData no longer applies.
                experimentalFeatures.set?.filterIsInstance<ExperimentalFeature.ShowActiveExecutorIndicator>()
                    ?.firstOrNull()?.enabled?.let {
                        applicationContext.dataStore.edit { preferences ->
                            preferences[activeExecutorIndicator] = it
                        }
                    }
                experimentalFeatures.set?.filterIsInstance<ExperimentalFeature.AllowLowFreqObstacleTelemetry>()
                    ?.firstOrNull()?.enabled?.let {
                        applicationContext.dataStore.edit { preferences ->
                            preferences[allowLowFreqObstacleTelemetry] = it
                        }
                    }
                experimentalFeatures.set?.filterIsInstance<ExperimentalFeature.UseLightTheme>()
                    ?.firstOrNull()?.enabled?.let {
                        applicationContext.dataStore.edit { preferences ->
                            preferences[useLightTheme] = it
                        }
                    }
            }
        }
    }

    class AllowToManageSimulatorFromUgCS : Settings() {
        companion object {
            /**
             * The caller-supplied defaultValue is emitted only while the key has never been
             * written.
             */
            fun loadPreservedData(applicationContext: Context, defaultValue: Boolean): Flow<Boolean> {
                return applicationContext.dataStore.data.map { preferences ->
                    preferences[allowManageSimulatorFromUgcs] ?: defaultValue
                }
            }

            /**
             * After this runs, the stored value replaces defaultValue in every later emission of
             * loadPreservedData.
             */
            suspend fun preserveData(applicationContext: Context, allow: Boolean) {
                applicationContext.dataStore.edit { preferences ->
                    preferences[allowManageSimulatorFromUgcs] = allow
                }
            }
        }
    }
}
