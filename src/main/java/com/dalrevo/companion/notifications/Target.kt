/*
 * Destination of a Notification, passed through unchanged by every Notifications method.
 */
package com.dalrevo.companion.notifications

enum class Target {
    Server, MobileClient
}
