/*
 * Turns values into display text: fractions into whole-number percent strings, permission keys
 * into user-facing explanations, and build, memory and time-zone facts into one device-description
 * line. The functions keep no shared state, and the last two need a Context.
 */
package com.dalrevo.companion.utils

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.dalrevo.companion.R
import java.util.Locale
import java.util.TimeZone

fun Double?.toPercentString(): String {
    if (this == null) return "--"
    // Scales and then floors rather than rounds, so 0.129 becomes 12.9 and then "12", while -0.125
    // becomes -12.5 and then "-13".
    val floorValue = kotlin.math.floor(this * 100.0f)
        return String.format(Locale.getDefault(), "%.0f", floorValue)
}

fun Float?.toPercentString(): String {
    if (this == null) return "--"
    // Applies the same floor-then-format rule as the Double overload, but in Float arithmetic.
    val floorValue = kotlin.math.floor(this * 100.0f)
    return String.format(Locale.getDefault(), "%.0f", floorValue)
}

fun getPermissionsGroupsDescriptionByKey(
    applicationContext: Context,
    permissionsKeys: Set<String>
): String {
    // distinct() merges the shared storage and location messages, so both location keys give one
    // line. Unknown keys pass through as raw text, and an empty set gives an empty string.
    return permissionsKeys.map { key ->
        when (key) {
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                applicationContext.getString(R.string.fail_activity_missed_storage_permissions)
            }
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                applicationContext.getString(R.string.fail_activity_missed_storage_permissions)
            }
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                applicationContext.getString(R.string.fail_activity_missed_location_permissions)
            }
            Manifest.permission.ACCESS_COARSE_LOCATION -> {
                applicationContext.getString(R.string.fail_activity_missed_location_permissions)
            }
            else -> {
                key
            }
        }
    }
        .distinct()
        .joinToString(separator = "\n")
}

fun Context.generateDeviceInfo(): String {
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    val androidSdkVersion: Int = Build.VERSION.SDK_INT
    val androidRelease: String = Build.VERSION.RELEASE

    // totalMem is read in bytes, after getMemoryInfo has filled the new MemoryInfo.
    val activityManager: ActivityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    val memorySize: Long = memoryInfo.totalMem

    val timeZoneId: String = TimeZone.getDefault().id

    return "Device information: { manufacturer: '${manufacturer}', model: '${model}', OS: 'Android ${androidRelease} (SDK ${androidSdkVersion})', totalMemory: ${memorySize}, TimeZone: '${timeZoneId}' }".trimMargin()
}
