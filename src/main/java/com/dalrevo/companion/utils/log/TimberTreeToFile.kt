package com.dalrevo.companion.utils.log

import android.content.Context
import android.util.Log

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

import timber.log.Timber

/**
 * A Timber tree that appends every message at [logLevel] or above (an android.util.Log priority) to
 * [logFileName] in [directory]. Callers only queue the line; one background thread writes it, so
 * logging never waits for the disk. The level is fixed for the tree's life:
 * a changed log-level setting takes effect on the next start.
 */
class TimberTreeToFile private constructor(
    private val directory: File,
    private val logLevel: Int,
    private val formatArgs: (Array<out Any?>) -> Array<Any?>,
    val logFileName: String,
) : Timber.Tree() {

    private val queue = LinkedBlockingQueue<String>()
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    @Volatile
    private var stopped = false

    private val thread = Thread({ writeLoop() }, "TimberTreeToFile").apply {
        isDaemon = true
        start()
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= logLevel

    /**
     * Arguments pass through [formatArgs] first, so objects are written the way the app formats
     * them (e.g. as JSON) instead of by their toString.
     */
    override fun formatMessage(message: String, args: Array<out Any?>): String =
        message.format(*formatArgs(args))

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (stopped) return
        val line = StringBuilder()
            .append(synchronized(timeFormat) { timeFormat.format(Date()) })
            .append(' ')
            .append(priorityLetter(priority))
            .append('/')
            .append(tag ?: "-")
            .append(": ")
            .append(message)
        // Timber already appends the stack trace to the message when both are given; a throwable
        // logged without a message arrives here with its trace as the message.
        queue.put(line.toString())
    }

    /**
     * Writes what is already queued, then ends the writer thread and closes the file. Messages
     * logged afterwards are dropped.
     */
    fun stopLoggingThread() {
        if (stopped) return
        stopped = true
        queue.put(STOP)
        thread.join(STOP_TIMEOUT_MS)
    }

    private fun writeLoop() {
        directory.mkdirs()
        val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(File(directory, logFileName), true), Charsets.UTF_8))
        writer.use {
            while (true) {
                val line = queue.take()
                if (line === STOP) break
                it.write(line)
                it.newLine()
                // Flushed whenever the queue runs dry, so a crash loses at most the lines still
                // queued.
                if (queue.isEmpty()) it.flush()
            }
        }
    }

    companion object {
        private val STOP = String(charArrayOf('\u0000'))
        private const val STOP_TIMEOUT_MS = 5_000L

        /**
         * Creates the tree and starts its writer thread. The file is named after the app version
         * and the start time, e.g. `1.14.3+2671 2024-05-01 10-15-30-123.txt`, so each run writes
         * its own file.
         */
        fun create(
            context: Context,
            directory: File,
            logLevel: Int,
            formatArgs: (Array<out Any?>) -> Array<Any?>,
        ): TimberTreeToFile {
            val version = runCatching {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            }.getOrNull() ?: context.packageName
            val startTime = SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.US).format(Date())
            return TimberTreeToFile(directory, logLevel, formatArgs, "$version $startTime.txt")
        }

        private fun priorityLetter(priority: Int): Char = when (priority) {
            Log.VERBOSE -> 'V'
            Log.DEBUG -> 'D'
            Log.INFO -> 'I'
            Log.WARN -> 'W'
            Log.ERROR -> 'E'
            Log.ASSERT -> 'A'
            else -> '?'
        }
    }
}
