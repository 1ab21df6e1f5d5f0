package com.dalrevo.companion.datastore

import androidx.datastore.preferences.core.PreferencesKeys

/**
 * DataStore preference keys. The string names are what is stored on disk, so renaming one orphans
 * values saved under the old name.
 */
object PreferencesConstants {
    val DiscoveryPrimaryServerName = PreferencesKeys.stringKey("discovery_primary_server_name")
    val DiscoveryPrimaryServerAddress = PreferencesKeys.stringKey("discovery_primary_server_address")
    val NtripUrlPreference = PreferencesKeys.stringKey("ntrip_settings_url")
    val NtripLoginPreference = PreferencesKeys.stringKey("ntrip_settings_login")
    val NtripPasswordPreference = PreferencesKeys.stringKey("ntrip_settings_password")
    /**
     * The port is kept as its own int key, apart from the URL string.
     */
    val NtripPortPreference = PreferencesKeys.intKey("ntrip_settings_port")
    val NtripMountpointPreference = PreferencesKeys.stringKey("ntrip_settings_mountpoint")
    val KeyStoreAlias = PreferencesKeys.stringKey("keystore_alias")
    val LogLevelPreference = PreferencesKeys.intKey("log_level")
    /**
     * Coordinates are stored as strings, not numbers, so readers must parse them and handle bad
     * text.
     */
    val SimulatorLatPreference = PreferencesKeys.stringKey("simulator_latitude")
    val SimulatorLonPreference = PreferencesKeys.stringKey("simulator_longitude")
    val UseNewIcons = PreferencesKeys.booleanKey("use_new_icons")
    val IsM300SupportEnabled = PreferencesKeys.booleanKey("is_m300_support_enabled")
    val ActiveExecutorIndicator = PreferencesKeys.booleanKey("active_executor_indicator")
    val AllowToMoveRouteControlButtons = PreferencesKeys.booleanKey("allow_to_move_route_control_buttons")
    val AllowLowFreqObstacleTelemetry = PreferencesKeys.booleanKey("allow_low_freq_obstacle_telemetry")
    val UseLightTheme = PreferencesKeys.booleanKey("use_light_theme")
    val AllowManageSimulatorFromUgcs = PreferencesKeys.booleanKey("allow_manage_simulator_from_ugcs")
    val AutoSimulatorEnabled = PreferencesKeys.booleanKey("auto_simulator_enabled")
    val UserLogin = PreferencesKeys.stringKey("user_login")
    val UserPassword = PreferencesKeys.stringKey("user_password")
    val MetricsSaveToFile = PreferencesKeys.booleanKey("metrics_save_to_file")
    /**
     * These three keys hold the fields of MetricsOnlineSettings; a missing db name falls back to
     * its DEFAULT_DB_NAME.
     */
    val MetricsSendOnline = PreferencesKeys.booleanKey("metrics_send_online")
    val MetricsEndpoint = PreferencesKeys.stringKey("metrics_endpoint")
    val MetricsDbName = PreferencesKeys.stringKey("metrics_db_name")
    val SoundEnabled = PreferencesKeys.booleanKey("sound_enabled")
    val ArrivedAtWaypointEnabled = PreferencesKeys.booleanKey("arrived_at_waypoint_enabled")
}
