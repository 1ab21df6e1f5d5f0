/*
 * Defers resolving the SimulatorManager until invocation by exposing a Koin lookup as a function
 * type; nothing is stored between calls.
 */
package com.dalrevo.companion.ui.screen.main

import android.content.ComponentCallbacks
import com.dalrevo.companion.simulator.SimulatorManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves the [SimulatorManager] from the Koin scope of the given component. */
class SimulatorManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SimulatorManager {

    override fun invoke(): SimulatorManager {
        // The type to resolve comes from the return type, while qualifier and parameters pass
        // through unchanged.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
