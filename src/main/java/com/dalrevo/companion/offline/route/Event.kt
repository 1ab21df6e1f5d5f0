/*
 * Raising runs handlers in registration order until one returns Handled; a throwing handler is
 * logged via Timber and skipped, and Ignored results if none handles it.
 */
package com.dalrevo.companion.offline.route

import timber.log.Timber

internal class Event {
    private val handlers = mutableListOf<() -> HandlingResult>()

    private fun raise(): HandlingResult =
        handlers.firstNotNullOfOrNull { handler ->
            runCatching {
                // Ignored is mapped to null, so firstNotNullOfOrNull moves on to the next handler.
                handler().takeIf { it == HandlingResult.Handled }
            }.onFailure {
                Timber.e(it, "Event handler raised an error.")
            }.getOrNull()
        } ?: HandlingResult.Ignored

    fun listen(handler: () -> HandlingResult) {
        handlers.add(handler)
    }

    class Definition(val event: Event) {
        fun raiseEvent(): HandlingResult = event.raise()
    }

    enum class HandlingResult {
        Handled, Ignored
    }

    companion object {
        fun create(): Definition = Definition(Event())
    }
}
