/*
 * Binds one DJI key so that each call wraps a given Int listener in a new ValueChangeForwarder for
 * that key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener

import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

private class ValueChangeForwarderFactory(
    private val key: DJIKey
) : (ValueChangedListener<Int>) -> KeyListener {
    override fun invoke(listener: ValueChangedListener<Int>): KeyListener =
        ValueChangeForwarder(listener, key)
}
