/*
 * Calls onApply with the current endpoint and database name only when the suspending test returns
 * true.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.runtime.MutableState

internal suspend inline fun applyEndpointConfiguration(
    crossinline runTest: suspend () -> Boolean,
    crossinline onApply: (endpoint: String, dbName: String) -> Unit,
    endpoint: MutableState<String>,
    dbName: MutableState<String>
) {
    if (runTest()) {
        // The states are read only after runTest completes.
        onApply(endpoint.value, dbName.value)
    }
}
