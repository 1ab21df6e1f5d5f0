/*
 * Two message priority levels, Normal and High, as returned by MessagePriorityResolver.
 */
package com.dalrevo.vsm.sdk.messaging.api

enum class Priority {
    Normal,
    High,
}
