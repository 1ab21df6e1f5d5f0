/*
 * Carries the settings for sending metrics online. isConfigured is true only when both endpoint
 * and dbName are non-empty.
 */
package com.dalrevo.companion.datastore

data class MetricsOnlineSettings(
    val sendOnline: Boolean = false,
    val endpoint: String = "",
    val dbName: String = DEFAULT_DB_NAME,
) {
    companion object {
        const val DEFAULT_DB_NAME = "companion_metrics"
    }

    val isConfigured: Boolean
        get() = endpoint.isNotEmpty() && dbName.isNotEmpty()
}
