/*
 * Turns a Koin lookup of the TelemetryLogger into a function type, so the logger is fetched from
 * the component's scope only when the provider is invoked.
 */
package com.dalrevo.companion.ui.screen.main

import android.content.ComponentCallbacks
import com.dalrevo.facade.TelemetryLogger
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves the [TelemetryLogger] from the Koin scope of the given component. */
class TelemetryLoggerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TelemetryLogger {

    override fun invoke(): TelemetryLogger {
        // The component's scope is looked up again on every call.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
