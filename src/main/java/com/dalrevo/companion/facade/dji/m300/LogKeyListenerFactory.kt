/*
 * Builds, for one fixed DJI key, a KeyListener that forwards value changes to whichever
 * ValueChangedListener it is given.
 */
package com.dalrevo.companion.facade.dji.m300

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class LogKeyListenerFactory(
    private val key: DJIKey,
) : (ValueChangedListener<Any?>) -> KeyListener {

    /**
     * Each call returns a new adapter bound to the same key.
     */
    override fun invoke(listener: ValueChangedListener<Any?>): KeyListener {
        return LogKeyChangeListener(listener, key)
    }
}
