/*
 * Wraps a DJI SDK error as a throwable and keeps the original SDK error object.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

class DJIError(
  message: String?,
  val error: dji.common.error.DJIError,
) : Throwable(message)
