package com.dalrevo.companion.widgets.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * These key name strings are what DataStore persists; renaming one leaves values saved under the
 * old name unread.
 */
object PreferencesConstants {
    val ChosenMapLayerPreference = stringPreferencesKey("chosen_map_layer")
    val PrimaryWidgetKey = stringPreferencesKey("primary_widget")
    val SecondaryWidgetKey = stringPreferencesKey("secondary_widget")
    val LiveStreamWidgetEnabled = booleanPreferencesKey("live_stream_widget_enabled")
    val StreamRtmpUrl = stringPreferencesKey("stream_rtmp_url")
    val StreamKey = stringPreferencesKey("stream_key")
}
