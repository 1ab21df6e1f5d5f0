/*
 * States that Rtk.state reports, each carrying a human-readable details text.
 */
package com.dalrevo.facade.rtk

sealed class RtkState(val details: String) {
  /**
   * The details text is always "Connected."; isFixed carries the fix flag separately.
   */
  class Connected(val isFixed: Boolean) : RtkState("Connected.")
  object Disabled : RtkState("Disabled.")
  class Other(details: String) : RtkState(details) {
    companion object {
      /**
       * A shared instance for the unknown case.
       */
      val Unknown = Other("Unknown.")
    }
  }
}
