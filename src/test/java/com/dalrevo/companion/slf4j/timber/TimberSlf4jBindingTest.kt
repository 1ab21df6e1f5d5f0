/*
 * Sends SLF4J calls through the binding to a planted Timber tree that records priority, tag and
 * message. The tests check the tag rules, that MINA loggers below warning level are dropped, and
 * that `{}` arguments are filled in without treating a literal `%` as a format sign.
 */
package com.dalrevo.companion.slf4j.timber

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.slf4j.LoggerFactory
import org.slf4j.MarkerFactory

import timber.log.Timber

class TimberSlf4jBindingTest {

    private val lines = mutableListOf<String>()

    /**
     * Records each call as "priority tag message", so one list comparison checks all three.
     */
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            lines += "$priority $tag $message"
        }
    }

    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun slf4jCallsReachTimberUnderTheLoggerNameAndItsNameRule() {
        Timber.plant(tree)

        // Expected priorities follow `android.util.Log`: 4 for info, 5 for warn and 6 for error.
        LoggerFactory.getLogger("com.dalrevo.Sample").info("sent {} of {}", 1, 2)
        // With a marker, the marker's name "Link" becomes the tag in place of the logger name.
        LoggerFactory.getLogger("com.dalrevo.Sample").warn(MarkerFactory.getMarker("Link"), "lost")
        // MINA loggers are held to warnings and above.
        LoggerFactory.getLogger("org.apache.mina.Session").info("noise")
        LoggerFactory.getLogger("org.apache.mina.Session").error("closed")

        assertEquals(
            listOf("4 com.dalrevo.Sample sent 1 of 2", "5 Link lost", "6 org.apache.mina.Session closed"),
            lines
        )
    }

    @Test
    fun aLiteralPercentBesideAnArgumentIsLoggedAsWritten() {
        Timber.plant(tree)

        // The argument is filled in, and the "%" after it must be logged as written.
        LoggerFactory.getLogger("com.dalrevo.Sample").info("{} at 50%", "upload")

        assertEquals(listOf("4 com.dalrevo.Sample upload at 50%"), lines)
    }
}
