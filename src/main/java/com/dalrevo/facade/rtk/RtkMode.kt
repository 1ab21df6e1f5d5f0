/*
 * Lists the modes that Rtk.mode reports and Rtk.setMode accepts.
 */
package com.dalrevo.facade.rtk

enum class RtkMode {
  NONE, NTRIP, D_RTK, UNKNOWN
}
