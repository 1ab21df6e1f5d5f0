/*
 * Builds a new SpecialBooleanKeyListener for each ValueChangedListener passed in. Every listener
 * is bound to the one key held here.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.selsadex.kotlin.ValueChangedListener

import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class SpecialBooleanKeyListenerFactory(
    private val key: DJIKey
) : (ValueChangedListener<Boolean?>) -> KeyListener {

    override fun invoke(callbackFlow: ValueChangedListener<Boolean?>) = SpecialBooleanKeyListener(
        callbackFlow,
        key
    )
}
