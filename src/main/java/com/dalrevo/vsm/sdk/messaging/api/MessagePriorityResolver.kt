package com.dalrevo.vsm.sdk.messaging.api

interface MessagePriorityResolver {

    /**
     * A null result leaves the object without a resolved Priority.
     */
    fun resolvePriority(obj: Any): Priority?
}
