/*
 * Reports whether the device maker name contains DJI, ignoring case.
 */
package com.dalrevo.companion.utils

import android.os.Build

object Manufacturer {
    private const val DjiManufacturer = "DJI"
    fun isDji() = Build.MANUFACTURER?.contains(DjiManufacturer, true) == true
}
