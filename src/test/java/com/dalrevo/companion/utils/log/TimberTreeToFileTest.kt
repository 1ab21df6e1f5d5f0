/*
 * Checks that a TimberTreeToFile planted in Timber with minimum level INFO and the formatArgs
 * formatter writes into one .txt file in a temporary directory. It keeps INFO messages and higher
 * and drops DEBUG ones. Each line has a level letter and a tag, with "-" when no tag is set, and a
 * throwable goes on the lines below its message. After stopLoggingThread, no further messages
 * reach the file.
 */
package com.dalrevo.companion.utils.log

import android.util.Log

import androidx.test.core.app.ApplicationProvider

import com.dalrevo.diagnostics.formatting.formatArgs

import java.io.File
import java.nio.file.Files

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TimberTreeToFileTest {

    /**
     * Each test instance gets its own directory, and cleanUp deletes it.
     */
    private val dir: File = Files.createTempDirectory("logs").toFile()

    @After
    fun cleanUp() {
        // Removes the planted tree, so that later tests do not log into a deleted directory.
        Timber.uprootAll()
        dir.deleteRecursively()
    }

    @Test
    fun writesMessagesAtTheSetLevelAndAboveToItsFile() {
        val tree = TimberTreeToFile.create(ApplicationProvider.getApplicationContext(), dir, Log.INFO, ::formatArgs)
        Timber.plant(tree)

        Timber.d("hidden detail")
        Timber.i("took %d ms", 12)
        Timber.tag("Link").w("lost")
        Timber.e(IllegalStateException("boom"), "failed")
        // The file is read right after this call, so the test relies on all earlier messages being
        // on disk once it returns.
        tree.stopLoggingThread()
        Timber.e("after stop")

        val files = dir.listFiles().orEmpty()
        assertEquals(listOf(tree.logFileName), files.map { it.name })
        assertTrue(tree.logFileName.endsWith(".txt"))
        val text = files.single().readText()
        assertFalse(text.contains("hidden detail"))
        // The %d placeholder is filled with 12, and an untagged message shows "-" as its tag.
        assertTrue(text.contains("I/-: took 12 ms"))
        assertTrue(text.contains("W/Link: lost"))
        assertTrue(text.contains("E/-: failed\njava.lang.IllegalStateException: boom"))
        assertFalse(text.contains("after stop"))
    }
}
