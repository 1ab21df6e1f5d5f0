/*
 * Holds one pending action: setting a new one replaces the old, and running it clears it
 * afterwards.
 */
package com.dalrevo.companion.offline.route

internal object LoginActionManager {
    private var lastCalledFunction: (() -> Unit)? = null

    fun executeLastCalledFunction() {
        lastCalledFunction?.let {
            it.invoke()
        }
        lastCalledFunction = null
    }

    fun setLastCalledFunction(action: () -> Unit) {
        lastCalledFunction = action
    }
}
