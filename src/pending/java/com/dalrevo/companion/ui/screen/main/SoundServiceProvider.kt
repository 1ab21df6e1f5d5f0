/*
 * Exposes a Koin lookup of the SoundService as a function type, resolving it afresh on each invoke
 * instead of at construction.
 */
package com.dalrevo.companion.ui.screen.main

import android.content.ComponentCallbacks
import com.dalrevo.companion.sound.SoundService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves the [SoundService] from the Koin scope of the given component. */
class SoundServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SoundService {

    override fun invoke(): SoundService {
        // Optional parameters are handed to Koin for creating the instance.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
