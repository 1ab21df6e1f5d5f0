/*
 * Holds a compile-time default satellite count of 15, which is inlined at every use site.
 */
package com.dalrevo.facade

object Constants {
    const val SATELLITE_COUNT_DEFAULT = 15
}
