/*
 * Wraps one KeyManager read as a no-argument function that yields the key's value only if it is an
 * Int.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Reads the key's value as an Int, logging values of any other type.
 */
private class IntKeyReader(
    private val key: DJIKey,
    private val km: KeyManager,
) : () -> Any? {
    override fun invoke(): Any? = when (val value = km.getValue(key)) {
        null -> null
        is Int -> value
        else -> {
            // No numeric conversion is tried: any non-Int value is logged under the DjiKeyManager
            // logger and returned as null.
            val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
            logger.error("'$key' value cast failed. Expected ${Int::class.javaObjectType} byt got ${value::class.java}.")
            null
        }
    }
}
