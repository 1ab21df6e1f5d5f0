/*
 * Declares the typed DataStore Preferences keys the app reads and writes, in one shared object so
 * every caller uses the same key instances. Each key pairs a stored name with a value type
 * (string, int or boolean). A key's name is what identifies the value on disk, so renaming one
 * makes earlier stored values unreachable under the new key.
 */
package com.dalrevo.companion.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferencesConstants {
    val discoveryPrimaryServerName = stringPreferencesKey("discovery_primary_server_name")
    val discoveryPrimaryServerAddress = stringPreferencesKey("discovery_primary_server_address")
    /**
     * The NTRIP settings are split into separate keys, with the port as an int key and the rest as
     * strings.
     */
    val ntripUrlPreference = stringPreferencesKey("ntrip_settings_url")
    val ntripLoginPreference = stringPreferencesKey("ntrip_settings_login")
    val ntripPasswordPreference = stringPreferencesKey("ntrip_settings_password")
    val ntripPortPreference = intPreferencesKey("ntrip_settings_port")
    val ntripMountpointPreference = stringPreferencesKey("ntrip_settings_mountpoint")
    val keyStoreAlias = stringPreferencesKey("keystore_alias")
    val logLevelPreference = intPreferencesKey("log_level")
    /**
     * Simulator latitude and longitude are string keys rather than numeric ones, so the stored
     * text must be converted wherever a number is needed.
     */
    val simulatorLatPreference = stringPreferencesKey("simulator_latitude")
    val simulatorLonPreference = stringPreferencesKey("simulator_longitude")
    val useNewIcons = booleanPreferencesKey("use_new_icons")
    /**
     * This key name starts with a capital letter, unlike the others; only the stored string
     * "is_m300_support_enabled" identifies the value.
     */
    val IsM300SupportEnabled = booleanPreferencesKey("is_m300_support_enabled")
    val activeExecutorIndicator = booleanPreferencesKey("active_executor_indicator")
    val allowToMoveRouteControlButtons = booleanPreferencesKey("allow_to_move_route_control_buttons")
    val allowLowFreqObstacleTelemetry = booleanPreferencesKey("allow_low_freq_obstacle_telemetry")
    val useLightTheme = booleanPreferencesKey("use_light_theme")
    val allowManageSimulatorFromUgcs = booleanPreferencesKey("allow_manage_simulator_from_ugcs")
    val autoSimulatorEnabled = booleanPreferencesKey("auto_simulator_enabled")
    val userLogin = stringPreferencesKey("user_login")
    val userPassword = stringPreferencesKey("user_password")
    val metricsSaveToFile = booleanPreferencesKey("metrics_save_to_file")
    /**
     * These three key names match the fields of MetricsOnlineSettings; metricsSaveToFile has no
     * matching field there.
     */
    val metricsSendOnline = booleanPreferencesKey("metrics_send_online")
    val metricsEndpoint = stringPreferencesKey("metrics_endpoint")
    val metricsDbName = stringPreferencesKey("metrics_db_name")
    val soundEnabled = booleanPreferencesKey("sound_enabled")
    val arrivedAtWaypointEnabled = booleanPreferencesKey("arrived_at_waypoint_enabled")
}
