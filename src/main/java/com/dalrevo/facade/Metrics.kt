/*
 * Micrometer meters for Skyhub traffic: counters for incoming chunks and messages, plus a gauge
 * for the message queue size. Every meter is registered against one MeterRegistry that Koin
 * supplies when it is first used, and each counter is built only on first access. Counters that
 * share a name are told apart only by a tag, so summing across that tag gives the total for the
 * name.
 */
package com.dalrevo.facade

import io.micrometer.core.instrument.Counter
import io.micrometer.core.instrument.Gauge
import io.micrometer.core.instrument.MeterRegistry
import java.util.function.Supplier
import org.koin.java.KoinJavaComponent

object Metrics {

    object Skyhub {
        /**
         * Resolved from Koin on first access, so a MeterRegistry must be defined in Koin before
         * any counter here is first read or the gauge is registered.
         */
        private val registry: MeterRegistry by KoinJavaComponent.inject(MeterRegistry::class.java)

        object IncomingChunks {

            object Handled {
                
                /**
                 * Registered on first access; this and failed share one name and differ only in
                 * the "successfully" tag, so summing the two gives all handled chunks.
                 */
                val successfully: Counter by lazy {
                    Counter.builder("skyhub.chunks.incoming.handled")
                        .tag("successfully", "true")
                        .register(registry)   
                }

                val failed: Counter by lazy {
                    Counter.builder("skyhub.chunks.incoming.handled")
                        .tag("successfully", "false")
                        .register(registry)   
                }
            }

             object Received {

                /**
                 * Valid and invalid chunks share one name and are split by the "invalid" tag,
                 * false here and true below.
                 */
                val valid: Counter by lazy {
                    Counter.builder("skyhub.chunks.incoming.received")
                        .tag("invalid", "false")
                        .description("Number of valid incoming chunks from Skyhub")
                        .register(registry)   
                }

                val invalid: Counter by lazy {
                    Counter.builder("skyhub.chunks.incoming.received")
                        .tag("invalid", "true")
                        .description("Number of invalid incoming chunks from Skyhub")
                        .register(registry)
                }
            }
        }

        object IncomingMessages {

            /**
             * Has no tags, unlike the chunk handled counters, so it cannot split successful from
             * failed handling.
             */
            val handled: Counter by lazy {
                Counter.builder("skyhub.messages.incoming.handled")
                    .register(registry)
            }

            object Received {
                val valid: Counter by lazy {
                    Counter.builder("skyhub.messages.incoming.received")
                        .tag("invalid", "false")
                        .register(registry)
                }

                val invalid: Counter by lazy {
                    Counter.builder("skyhub.messages.incoming.received")
                        .tag("invalid", "true")
                        .register(registry)
                }
            }
        }
        
        /**
         * The gauge calls size each time the registry samples it, so the value is always current.
         * A second call returns the gauge that is already registered under this name with no tags,
         * and the first supplier stays in use.
         */
        fun registerQueueSize(size: () -> Int) {
            Gauge.builder("skyhub.messages.queue.size", Supplier(size))
                .description("Current number of messages waiting in the message queue")
                .register(registry)
        }
    }
}
