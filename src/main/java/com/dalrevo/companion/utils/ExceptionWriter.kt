/*
 * Writes a throwable's stack trace to a new UTF-8 text file in a crash log directory, creating the
 * directory first when it is absent.
 */
package com.dalrevo.companion.utils

import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExceptionWriter {

    // Used only for formatting
    private val logFileNameFormat = SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.US)

    fun saveStackTraceToSd(crashLogDir: File, exception: Throwable) {
        val appVersion = "1.14.3+2671"
        try {
            if (!crashLogDir.exists()) {
                crashLogDir.mkdirs()
            }

            // A millisecond timestamp after the version keeps file names distinct unless two
            // traces are written within the same millisecond.
            val logFile = File(crashLogDir, "$appVersion ${logFileNameFormat.format(Date())}.txt")
            val ps = PrintStream(
                FileOutputStream(logFile),
                true,
                StandardCharsets.UTF_8.toString()
            )
            exception.printStackTrace(ps)
            ps.close()
        } catch (e: Exception) {
            // Failures are only printed, so no Exception reaches the caller of this method.
            e.printStackTrace()
        }
    }
}
