/*
 * Declares DataStore Preferences keys: one boolean for the live-stream switch and strings for the
 * rest. The quoted names are what gets stored, so renaming one orphans values saved under the old
 * name.
 */
package com.dalrevo.companion.widgets.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferencesConstants {
    val chosenMapLayerPreference = stringPreferencesKey("chosen_map_layer")
    val PrimaryWidgetKey = stringPreferencesKey("primary_widget")
    val SecondaryWidgetKey = stringPreferencesKey("secondary_widget")
    val liveStreamWidgetEnabled = booleanPreferencesKey("live_stream_widget_enabled")
    val streamRtmpUrl = stringPreferencesKey("stream_rtmp_url")
    val streamKey = stringPreferencesKey("stream_key")
}
