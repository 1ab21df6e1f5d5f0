/*
 * Wraps a Koin lookup of the NotificationManager as a zero-argument function, so resolution waits
 * until the provider is invoked and is repeated, not cached, on every call.
 */
package com.dalrevo.companion.ui.screen.main

import android.content.ComponentCallbacks
import com.dalrevo.companion.notifications.NotificationManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves the [NotificationManager] from the Koin scope of the given component. */
class NotificationManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> NotificationManager {

    override fun invoke(): NotificationManager {
        // A null qualifier picks the unqualified definition for this type.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
