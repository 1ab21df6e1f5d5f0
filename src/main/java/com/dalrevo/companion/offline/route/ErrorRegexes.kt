/*
 * Pairs each recognized error case with a Regex matching its message text.
 */
package com.dalrevo.companion.offline.route

sealed class ErrorRegexes(val regex: Regex) {
    data object AuthenticationFailed : ErrorRegexes(Regex("Authentication failed."))
}
