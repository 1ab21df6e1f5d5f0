/*
 * Checks that setting the avoidance type fails when the flight assistant refuses it. Koin supplies
 * a RefusingFlightAssistant as the FlightAssistant, and the avoidance is closed in a finally block
 * whatever the outcome.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import dji.sdk.flightcontroller.FlightAssistant
import dji.sdk.flightcontroller.RefusingFlightAssistant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class M300ObstacleAvoidanceTest {

    @Before
    fun setUp() {
        startKoin { modules(module { single<FlightAssistant> { RefusingFlightAssistant() } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anAvoidanceActionThatTheAircraftRefusesForHorizontalAvoidanceFails() {
        val avoidance = M300ObstacleAvoidance()
        try {
            // runCatching turns an exception thrown by the suspending call into a failed Result.
            // The Result's text becomes the assertion message.
            val result = runCatching { runBlocking { avoidance.setAvoidanceType(ObstacleAvoidance.AvoidanceType.Disabled) } }
            assertTrue(result.toString(), result.isFailure)
        } finally {
            avoidance.close()
        }
    }
}
