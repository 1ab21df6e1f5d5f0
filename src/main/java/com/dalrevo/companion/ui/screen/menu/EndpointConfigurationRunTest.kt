/*
 * Runs the suspending endpoint test and discards its Boolean result.
 */
package com.dalrevo.companion.ui.screen.menu

internal suspend inline fun runEndpointTest(crossinline runTest: suspend () -> Boolean) {
    runTest()
}
