package io.micrometer.core.instrument.kotlin

import io.micrometer.context.ContextRegistry
import io.micrometer.observation.Observation
import io.micrometer.observation.ObservationRegistry
import kotlin.coroutines.CoroutineContext

/** Creates a new [CoroutineContext.Element] that is able to transport the observation state. */
public fun ObservationRegistry.asContextElement(): CoroutineContext = KotlinObservationContextElement(this, ContextRegistry.getInstance())

/**
 * Extracts the observation from the [KotlinObservationContextElement] - if present.
 */
public fun CoroutineContext.currentObservation(): Observation? = get(KotlinObservationContextElement.KEY)?.currentObservation
