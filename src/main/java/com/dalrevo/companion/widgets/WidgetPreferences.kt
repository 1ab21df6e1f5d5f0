/*
 * Holds the sensor types chosen for the primary and secondary widget slots and persists them in a
 * Preferences DataStore as JSON strings. load reads one snapshot of the store and decodes each
 * key, and save writes both keys in a single edit. A null slot is stored as an empty string, and
 * an absent or empty value reads back as null, so either slot may be unset.
 */
package com.dalrevo.companion.widgets

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dalrevo.skyhub.SensorType
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class WidgetPreferences(
    val primary: SensorType.Scalar?,
    val secondary: SensorType.Scalar?,
) {

    companion object {

        private val primaryWidgetKey = stringPreferencesKey("primary_widget")
        private val secondaryWidgetKey = stringPreferencesKey("secondary_widget")

        /**
         * Only the first emitted snapshot is read, so later changes to the store are not reflected
         * in the returned object.
         */
        suspend fun load(dataStore: DataStore<Preferences>): WidgetPreferences {
            val prefs = dataStore.data.first()

            val primary = deserialize(prefs, primaryWidgetKey)
            val secondary = deserialize(prefs, secondaryWidgetKey)

            return WidgetPreferences(
                primary = primary,
                secondary = secondary
            )
        }

        private fun deserialize(
            prefs: Preferences,
            key: Preferences.Key<String>
        ): SensorType.Scalar? {
            val str = prefs[key]

            // This covers both a missing key and the empty string that save writes for a null
            // slot.
            return if (str.isNullOrEmpty()) {
                null
            } else {
                // Malformed JSON makes decodeFromString throw, and the exception propagates out of
                // load.
                Json.decodeFromString<SensorType.Scalar?>(str)
            }
        }
    }

    suspend fun save(dataStore: DataStore<Preferences>) {
        // Both keys are written in one edit transaction, so readers never see only one of them
        // updated.
        dataStore.edit { prefs ->
            save(prefs, primaryWidgetKey, primary)
            save(prefs, secondaryWidgetKey, secondary)
        }
    }

    private fun save(
        prefs: MutablePreferences,
        key: Preferences.Key<String>,
        w: SensorType?
    ) {
        // A null slot is written as an empty string rather than by removing the key.
        prefs[key] = if (w == null) "" else Json.encodeToString<SensorType>(w)
    }

    /**
     * Written out by hand because this is a plain class without a generated toString.
     */
    override fun toString(): String {
        return "WidgetPreferences(primary=$primary, secondary=$secondary)"
    }
}
