package com.dalrevo.vsm.sdk.messaging.codec

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A byte queue that grows as needed: bytes written to [outputStream] are read back, in order, from
 * [inputStream]. Reading never blocks: with no bytes buffered, [InputStream.read] returns -1 and
 * [InputStream.available] 0, and later writes make more bytes readable.
 *
 * [inputStream] supports mark and reset: the bytes read since the mark stay in the buffer until the
 * read limit is passed or a new mark is set.
 */
class CircularBuffer(initialCapacity: Int = 1024) {

    private var buffer = ByteArray(initialCapacity.coerceAtLeast(1))

    /** Index of the next byte to read. */
    private var readIndex = 0

    /** Bytes written and not read yet. */
    private var unread = 0

    /** Bytes read since the mark, kept before [readIndex]; -1 with no valid mark. */
    private var marked = -1

    private var markLimit = 0

    val inputStream: InputStream = object : InputStream() {
        override fun read(): Int {
            if (unread == 0) return -1
            val b = buffer[readIndex].toInt() and 0xFF
            consumed(1)
            return b
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (off < 0 || len < 0 || len > b.size - off) throw IndexOutOfBoundsException()
            if (len == 0) return 0
            if (unread == 0) return -1
            val count = minOf(len, unread)
            val first = minOf(count, buffer.size - readIndex)
            System.arraycopy(buffer, readIndex, b, off, first)
            System.arraycopy(buffer, 0, b, off + first, count - first)
            consumed(count)
            return count
        }

        override fun available(): Int = unread

        override fun markSupported(): Boolean = true

        override fun mark(readlimit: Int) {
            marked = 0
            markLimit = readlimit
        }

        override fun reset() {
            if (marked < 0) throw IOException("Resetting to invalid mark")
            readIndex = Math.floorMod(readIndex - marked, buffer.size)
            unread += marked
            marked = 0
        }
    }

    val outputStream: OutputStream = object : OutputStream() {
        override fun write(b: Int) {
            write(byteArrayOf(b.toByte()), 0, 1)
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            if (off < 0 || len < 0 || len > b.size - off) throw IndexOutOfBoundsException()
            ensureFree(len)
            val writeIndex = (readIndex + unread) % buffer.size
            val first = minOf(len, buffer.size - writeIndex)
            System.arraycopy(b, off, buffer, writeIndex, first)
            System.arraycopy(b, off + first, buffer, 0, len - first)
            unread += len
        }
    }

    private fun consumed(count: Int) {
        readIndex = (readIndex + count) % buffer.size
        unread -= count
        if (marked >= 0) {
            marked += count
            if (marked > markLimit) marked = -1
        }
    }

    /** Grows the array so that [count] more bytes fit beside the unread and the marked ones. */
    private fun ensureFree(count: Int) {
        val kept = unread + marked.coerceAtLeast(0)
        if (buffer.size - kept >= count) return
        var capacity = buffer.size
        while (capacity - kept < count) capacity *= 2
        val grown = ByteArray(capacity)
        val start = Math.floorMod(readIndex - marked.coerceAtLeast(0), buffer.size)
        val first = minOf(kept, buffer.size - start)
        System.arraycopy(buffer, start, grown, 0, first)
        System.arraycopy(buffer, 0, grown, first, kept - first)
        readIndex = marked.coerceAtLeast(0)
        buffer = grown
    }
}
