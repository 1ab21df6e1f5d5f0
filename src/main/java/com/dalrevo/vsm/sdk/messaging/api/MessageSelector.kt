/*
 * Functional predicate that decides whether a message goes to the listener it is registered with.
 */
package com.dalrevo.vsm.sdk.messaging.api

fun interface MessageSelector {

    fun select(message: Any): Boolean
}
