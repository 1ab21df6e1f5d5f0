/*
 * Reassembles payload messages that arrive in chunks and forwards each finished message to an
 * output channel. put files every chunk under its message id in a concurrent map of ChunkGroup
 * objects. Once that map holds 200 groups, put first evicts the oldest groups. When a group's
 * summed fragment bytes reach its declared total length, put removes the group, joins its chunks
 * with PayloadMessage.join, reports an event and offers the result to the channel without
 * suspending. Any chunk that fails a ChunkGroup check causes its whole group to be dropped.
 */
package com.dalrevo.skyhub

import com.dalrevo.skyhub.protocol.onboard.CompletePayloadMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.Channel
import org.slf4j.LoggerFactory
import org.slf4j.event.Level

/**
 * onEvent runs on the thread calling put, at most once per completed group: MessageCompleted after
 * a successful join, or FailedToCompleteMessage when the join throws.
 */
class PayloadMessageStorage(
    private val output: Channel<CompletePayloadMessage>,
    private val onEvent: (Event) -> Unit = {},
) {

    sealed class Event {
        object FailedToCompleteMessage : Event()
        object MessageCompleted : Event()
    }

    companion object {

        private val log = LoggerFactory.getLogger(PayloadMessageStorage::class.java)

        private const val MAX_MESSAGE_MAP_SIZE = 200
    }

    // Holds one group per message id in progress; completed, failed and evicted ids are removed,
    // so a later chunk with the same id starts a fresh group.
    private val chunksByMessageId: MutableMap<Short, ChunkGroup> = ConcurrentHashMap()

    // A thread that finds this flag already set skips cleaning and still adds its chunk, so the
    // map can briefly grow past the limit.
    private val isAlreadyCleaning = AtomicBoolean()

    fun put(chunk: PayloadMessage) {
        // Drops incomplete messages until the map is below its size limit; only one thread cleans at a time.
        if (chunksByMessageId.size >= MAX_MESSAGE_MAP_SIZE) {
            if (isAlreadyCleaning.compareAndSet(false, true)) {
                try {
                    while (chunksByMessageId.size >= MAX_MESSAGE_MAP_SIZE) {
                        // Evicts the message whose first chunk arrived earliest.
                        val mostSilentMessageId = chunksByMessageId.values
                            .minByOrNull { it.firstChunkReceiveTime }?.messageId ?: break
                        // This may return null if another thread completed that message in the
                        // meantime; the loop then just re-checks the size.
                        val chunks = chunksByMessageId.remove(mostSilentMessageId)
                        if (chunks != null) {
                            log.warn(
                                "Removed chunks of message #{} as not all chunks are received during {}. " +
                                        "Increase buffer size (current is $MAX_MESSAGE_MAP_SIZE) or reduce message sending frequency.",
                                chunks.messageId,
                                Duration.between(chunks.firstChunkReceiveTime, Instant.now()),
                            )
                        }
                    }
                } finally {
                    isAlreadyCleaning.set(false)
                }
            }
        }
        // The header fields come from whichever chunk for this id arrives first, and every later
        // chunk must match them in add.
        val chunks: ChunkGroup = chunksByMessageId.computeIfAbsent(chunk.messageId) {
            ChunkGroup(
                messageId = chunk.messageId,
                totalLength = chunk.totalLength,
                type = chunk.type,
                payloadId = chunk.payloadId,
            )
        }
        // A failed require in add throws; the group is then removed here, so that message can
        // never complete from its earlier chunks.
        try {
            // False means an identical duplicate, which is neither stored nor counted again.
            if (!chunks.add(chunk)) {
                log.atLevel(Level.WARN)
                    .addKeyValue("message-id", chunk.messageId)
                    .addKeyValue("offset", chunk.offset)
                    .addKeyValue("data", chunk.dataFragment.toHexString())
                    .log("Chunk ignored as another chunk with the same offset and data already exists.")
            }
        } catch (t: Throwable) {
            log.atLevel(Level.ERROR)
                .addKeyValue("message-id", chunk.messageId)
                .addKeyValue("offset", chunk.offset)
                .addKeyValue("data", chunk.dataFragment.toHexString())
                .setCause(t)
                .log("Chunk handling failed.")
            chunksByMessageId.remove(chunk.messageId)
        }
        // For example, with totalLength 10, chunks of 4 and 6 bytes bring currentLength to 10, so
        // the message is complete.
        if (chunks.areAllChunksCollected) {
            // The group is removed before joining so that a failing join does not leave it in the
            // map.
            chunksByMessageId.remove(chunks.messageId)
            val completedMessage = try {
                PayloadMessage.join(chunks)
            } catch (t: Throwable) {
                log.error("Chunks joining failed for message #{}.", chunks.messageId, t)
                onEvent(Event.FailedToCompleteMessage)
                return
            }
            onEvent(Event.MessageCompleted)
            log.atLevel(Level.TRACE)
                .addKeyValue("id", completedMessage.identification)
                .addKeyValue("kind", completedMessage.type)
                .addKeyValue("payload-id", completedMessage.payloadId)
                .addKeyValue("payload", completedMessage.payload.toHexString())
                .log("Message #{} completed.", chunks.messageId)
            // trySend does not suspend; if the channel is full or closed, the message is logged
            // and dropped.
            val result = output.trySend(completedMessage)
            if (result.isFailure) {
                log.error(
                    "Failed to send message #{} to the consumer.",
                    completedMessage.identification,
                    result.exceptionOrNull(),
                )
            }
        }
    }

    // Delegation exposes the stored chunks as a Collection, which is what PayloadMessage.join
    // receives; the linked map keeps them in arrival order, not offset order.
    private class ChunkGroup private constructor(
        val messageId: Short,
        val totalLength: Short,
        val type: Byte,
        val payloadId: Byte,
        private val chunkByOffset: MutableMap<Short, PayloadMessage>,
    ) : Collection<PayloadMessage> by chunkByOffset.values {

        /**
         * Every group gets its own new empty map, because the primary constructor is private.
         */
        constructor(
            messageId: Short,
            totalLength: Short,
            type: Byte,
            payloadId: Byte,
        ) : this(messageId, totalLength, type, payloadId, linkedMapOf())

        companion object {
            private const val MAX_PAYLOAD_MESSAGE_COUNT = 30
        }

        /**
         * Sum of the fragment sizes of the stored chunks.
         */
        private var currentLength = 0

        /**
         * Set when the group is created for the first chunk of its id; eviction picks the smallest
         * value.
         */
        val firstChunkReceiveTime: Instant = Instant.now()

        fun add(chunk: PayloadMessage): Boolean {
            // A group holds at most 30 chunks, so a 31st distinct chunk throws.
            require(chunkByOffset.size < MAX_PAYLOAD_MESSAGE_COUNT) {
                "Maximum number of chunks (30} reached."
            }
            require(chunk.messageId == messageId) {
                "Expected message identity is $messageId, but got ${chunk.messageId}."
            }
            require(chunk.totalLength == totalLength) {
                "Expected total message length is $totalLength, but got ${chunk.totalLength}."
            }
            require(chunk.type == type) {
                "Expected message type is '$type', but got '${chunk.type}'."
            }
            require(chunk.payloadId == payloadId) {
                "Expected payload id is $payloadId, but got ${chunk.payloadId}."
            }
            val chunkLength = chunk.dataFragment.size
            // With totalLength 10 and currentLength 6, a 5-byte fragment is rejected and a 4-byte
            // one is accepted.
            require(chunkLength <= totalLength - currentLength) {
                "Expected chunk ${totalLength - currentLength} byte length or smaller, " +
                        "but got ${chunk.dataFragment.size} bytes."
            }
            // Only exact offset matches are detected; overlapping ranges at different offsets are
            // not checked.
            val existingChunk = chunkByOffset[chunk.offset]
            if (existingChunk != null) {
                // The same offset with different bytes throws, and put then drops the whole group.
                require(existingChunk.dataFragment contentEquals chunk.dataFragment) {
                    "Already contain another chunk with offset ${chunk.offset}."
                }
                return false
            }
            chunkByOffset[chunk.offset] = chunk
            currentLength += chunk.dataFragment.size
            return true
        }

        /**
         * A totalLength of 0 counts as complete right after the first chunk, which must then be
         * empty.
         */
        val areAllChunksCollected: Boolean
            get() = currentLength >= totalLength
    }
}
