/*
 * Coalesces keyed updates into map snapshots for a single collector. Emit stores the latest value
 * per key and unlocks a mutex used as a wake-up signal. Collect waits on that mutex, then takes
 * and clears the buffer and emits the copy. For example, emit(a,1), emit(a,2) and emit(b,3) before
 * the collector wakes yield one snapshot {a=2, b=3}.
 */
package ucs.vsm.sdk

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex

internal interface MergeBufferFlow<T1, T2> {
    suspend fun collect(collector : FlowCollector<Map<T1, T2>>)
    fun emit(key : T1, value: T2)

    companion object {
        fun <T1, T2> of(): MergeBufferFlow<T1, T2> {
            return Implementation()
        }
    }

    private class Implementation<T1, T2> : MergeBufferFlow<T1, T2> {
        private var hasCollector = false
        private val buffer = mutableMapOf<T1, T2>()
        private val changeBufferLock = Any()
        /**
         * Starts locked so the first lock in collect suspends until an emit arrives.
         */
        private val sendBufferMutex = Mutex(locked = true)
        private var hasCollectorLock = Any()

        override suspend fun collect(collector: FlowCollector<Map<T1, T2>>) {
            synchronized(hasCollectorLock) {
                // Only one collect may run at a time. The flag is cleared only when collect
                // ends.
                if(hasCollector)
                    throw IllegalStateException("Only one collector is allowed.")

                hasCollector = true
            }
            if(!currentCoroutineContext().isActive) {
                hasCollector = false
                return
            }

            try {
            sendBufferMutex.lock()
            while (true) {
                synchronized(changeBufferLock) {
                    // Copy and clear under the lock, so emits made while collector.emit runs go
                    // into the next snapshot.
                    buffer.toMap().also { buffer.clear() }
                }.let { mapToSend ->
                    if(mapToSend.isNotEmpty())
                        collector.emit(mapToSend)
                }

                if(!currentCoroutineContext().isActive) {
                    hasCollector = false
                    return
                }
                sendBufferMutex.lock()
            }
            } finally {
                hasCollector = false
            }
        }

        override fun emit(key: T1, value: T2) {
            synchronized(changeBufferLock) {
                buffer.put(key, value)
                // Mutex.unlock throws on an unlocked mutex, so many emits before a wake-up release
                // it only once.
                if(sendBufferMutex.isLocked)
                    sendBufferMutex.unlock()
            }
        }
    }
}
