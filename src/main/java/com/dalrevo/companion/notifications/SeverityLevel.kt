/*
 * Severity carried by each Notification; every value has its own Notifications method.
 */
package com.dalrevo.companion.notifications

enum class SeverityLevel {
    Info, Warning, Error, Success
}
