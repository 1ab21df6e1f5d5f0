package com.dalrevo.companion

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's one preferences store (file `settings.preferences_pb`). The delegate keeps a single
 * instance per process, so it is read through the application context.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
