/*
 * Queries the KeyManager for the key's value each time it is called and returns it as an Int. If
 * the value is absent or not an Int, it returns null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerFlow55Getter(private val key: DJIKey,
                                       private val keyManager: KeyManager):
    () -> Any? {
    override fun invoke(): Any? {
        return keyManager.getValue(key)?.let {
            val clazz = Int::class.javaObjectType
            // A wrong-typed value is reported through the "DjiKeyManager" logger and mapped to
            // null, so callers only ever receive an Int or null.
            it as? Int ?: run {
                LoggerFactory.getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. Expected $clazz byt" +
                        " got ${it::class.java}.")
                null
            }
        }
    }
}
