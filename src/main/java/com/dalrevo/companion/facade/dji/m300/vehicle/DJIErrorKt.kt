/*
 * Converts a DJI SDK error into that throwable wrapper. The message is the caller's text if given,
 * otherwise the SDK description or error code.
 */
@file:JvmName("DJIErrorKt")

package com.dalrevo.companion.facade.dji.m300.vehicle

fun dji.common.error.DJIError.asException(message: String? = null): Throwable =DJIError(buildErrorMessage(message, this), this)

private fun buildErrorMessage(message: String?, e: dji.common.error.DJIError): String = buildString {
  // A caller's message replaces the default text entirely; the SDK description is not appended to
  // it.
  if (message != null) {
    append(message)
  } else {
    append("DJI Error: ")
    // With a null description, the message becomes "DJI Error: " followed by the numeric code.
    append(e.description ?: e.errorCode.toString())
  }
}
