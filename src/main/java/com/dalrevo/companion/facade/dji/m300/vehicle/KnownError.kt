/*
 * Collects DJI error codes and error strings that callers compare against to recognise specific
 * failures.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

object KnownError {
  const val INTERRUPTED_BY_USER: Int = -17
  const val OBSTACLE_AVOIDANCE_ERROR_CODE: Int = -13
  const val REACH_DISTANCE_LIMIT: Int = -14
  const val PARAM_OUT_OF_RANGE: String = "PARAM_OUT_OF_RANGE"
  const val PARAM_ILLEGAL: String = "Param Illegal"
}
