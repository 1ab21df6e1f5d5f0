/*
 * Helpers that get SLF4J loggers by name or by reified class type.
 */
package com.selsadex.log

import org.slf4j.Logger
import org.slf4j.LoggerFactory

fun logger(name:String) : Logger = LoggerFactory.getLogger(name)

inline fun <reified T> logger() : Logger = LoggerFactory.getLogger(T::class.java)
