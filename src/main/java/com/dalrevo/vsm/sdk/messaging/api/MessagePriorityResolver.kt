/*
 * Functional interface that picks a Priority for an object, or returns null when it gives none.
 */
package com.dalrevo.vsm.sdk.messaging.api

fun interface MessagePriorityResolver {

    fun resolvePriority(obj: Any): Priority?
}
