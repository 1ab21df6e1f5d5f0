/*
 * Produces log labels for messages. Incoming ones get a single process-wide number, and outgoing
 * ones are labelled by activity name, a per-name activity number and a per-activity message
 * number. An Activity takes its number from a shared per-name counter when it is constructed, then
 * hands out Outgoing identities from its own counter. Single-message activities skip the Activity
 * object and use message number 1.
 */
package com.dalrevo.skyhub.protocol.diagnostics

import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Used for logging purposes. Can be just an unique message id or a composite value that should make it more readable.<br></br><br></br>
 * for incoming applications: message counter<br></br>
 * for outgoing appplications: activityName:activityId:messageCounter
 *
 */
sealed class MessageIdentity {

    class Activity(val name: String) {

        /**
         * Assigned at construction from the shared counter, so the first Activity named "upload"
         * gets 1 and the next one with that name gets 2.
         */
        var id: Int = nextId(name)

        private val messageCounter = AtomicInteger()

        fun nextMessageId(): Outgoing = Outgoing.createInternal(name, id, messageCounter.incrementAndGet())

        companion object {

            private val counterByActivity = HashMap<String, AtomicInteger>()

            @JvmStatic
            fun nextId(activityName: String): Int {
                // Only the map lookup is locked. The increment runs outside the lock because
                // AtomicInteger is atomic, so concurrent callers with the same name still get
                // distinct numbers.
                val messageCounter = synchronized(counterByActivity) {
                    counterByActivity.getOrPut(activityName) { AtomicInteger() }
                }
                return messageCounter.incrementAndGet()
            }
        }
    }

    class Incoming private constructor(private val messageId: Int) : MessageIdentity() {

        override fun toString() = String.format("in:%d", messageId)

        companion object {

            private val counter = AtomicInteger()

            @JvmStatic
            fun next() = Incoming(counter.incrementAndGet())
        }
    }

    class Outgoing private constructor(private val activity: String, private val activityId: Int, private val messageId: Int) : MessageIdentity() {

        /**
         * For example, an Activity named "upload" with id 2, on its third message, prints
         * out:upload:2:3.
         */
        override fun toString() = String.format("out:%s:%s:%s", activity, activityId, messageId)

        companion object {
            @JvmStatic
            fun createInternal(activity: String, activityId: Int, messageId: Int) = Outgoing(activity, activityId, messageId)
            @JvmStatic
            fun nextForSingleMessageActivity(activityName: String): Outgoing {
                return Outgoing(activityName, Activity.nextId(activityName), 1)
            }
        }
    }
}
