/*
 * Builds a coroutine exception handler whose only action is logging each uncaught exception at
 * error level.
 */
package com.selsadex.kotlin

import kotlinx.coroutines.CoroutineExceptionHandler

import org.slf4j.LoggerFactory

fun logErrors() = CoroutineExceptionHandler { _, ex ->
    LoggerFactory.getLogger(UnhandledCoroutineExceptions::class.java).error("Unhandled exception inside a coroutine.", ex)
}
