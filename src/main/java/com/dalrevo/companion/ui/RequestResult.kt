package com.dalrevo.companion.ui

/**
 * Result wrapper for a request: still loading, succeeded with a value, or failed with an exception.
 */
sealed class RequestResult<out T> {
  data object Loading : RequestResult<Nothing>()

  /**
   * Not a data class, so two instances holding equal values compare by identity, not by value.
   */
  class Success<out T>(val value: T) : RequestResult<T>()

  class Error(
    val exception: Throwable,
  ) : RequestResult<Nothing>()
}
