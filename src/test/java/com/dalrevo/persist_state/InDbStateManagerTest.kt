/*
 * Checks that InDbStateManager, backed by an in-memory Room database, gives a re-registering
 * aircraft its stored key/value state only when the same serial number comes back armed with the
 * same arm time, and otherwise starts it empty. Each test registers an aircraft, writes an integer
 * under a key through put, unregisters it, then registers an aircraft again and reads the key back
 * through the readInt helper. The database belongs to the test instance and is closed after each
 * test. The last test shows that the manager holds one registration at a time.
 */
package com.dalrevo.persist_state

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.database.InDbStateManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Room needs an Android context, so Robolectric supplies one, with a plain Application in place of
 * the app's own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InDbStateManagerTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own empty database;
     * allowMainThreadQueries lets the manager's queries run on the test thread.
     */
    private val database = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(), AppDatabase::class.java
    ).allowMainThreadQueries().build()

    /**
     * A fixed serial number and a flow of exactly one arm state, so the manager sees only the
     * state the test chose.
     */
    private class Aircraft(override val serialNumber: String, state: ArmState) : StatefulAircraft {
        override val armState: Flow<ArmState> = flowOf(state)
    }

    @After
    fun closeDatabase() = database.close()

    /**
     * read hands the value to a block, so the helper captures it in a local; the result stays null
     * when the block is not called, as the tests expect for a key that was discarded.
     */
    private fun AircraftState.readInt(key: String): Int? {
        var value: Int? = null
        read(key) { value = it.readInt() }
        return value
    }

    @Test
    fun armedAircraftGetsItsStateBackAfterReconnecting() {
        val manager = InDbStateManager(database)
        // The same Armed instance is given to both registrations, so their arm times match
        // exactly.
        val armed = ArmState.Armed(System.currentTimeMillis())
        val state = manager.registerAircraft(Aircraft("SN1", armed))
        state.put("altitude-origin") { it.writeInt(42) }
        // Unregistering is needed before registering again; the last test shows that a second
        // registration while one is active throws.
        manager.unregisterDevice(state)

        val restored = manager.registerAircraft(Aircraft("SN1", armed))
        assertEquals(42, restored.readInt("altitude-origin"))
    }

    @Test
    fun disarmedRegistrationDiscardsTheStoredState() {
        val manager = InDbStateManager(database)
        val armed = ArmState.Armed(System.currentTimeMillis())
        val state = manager.registerAircraft(Aircraft("SN1", armed))
        state.put("altitude-origin") { it.writeInt(42) }
        manager.unregisterDevice(state)

        // Same serial number, but now reported as disarmed.
        val fresh = manager.registerAircraft(Aircraft("SN1", ArmState.Disarmed))
        assertEquals(null, fresh.readInt("altitude-origin"))
    }

    @Test
    fun newArmTimeDiscardsTheStoredState() {
        val manager = InDbStateManager(database)
        // The first arm time is set a minute in the past, so the re-arm at +5000 ms stays in the
        // past too.
        val firstArmTime = System.currentTimeMillis() - 60_000
        val state = manager.registerAircraft(Aircraft("SN1", ArmState.Armed(firstArmTime)))
        state.put("altitude-origin") { it.writeInt(42) }
        manager.unregisterDevice(state)

        // Armed again more than a second later: a new flight, so the old properties must be gone.
        val rearmed = manager.registerAircraft(Aircraft("SN1", ArmState.Armed(firstArmTime + 5_000)))
        assertEquals(null, rearmed.readInt("altitude-origin"))
    }

    @Test
    fun anotherAircraftDoesNotGetTheStoredState() {
        val manager = InDbStateManager(database)
        val armed = ArmState.Armed(System.currentTimeMillis())
        // The state is stored under SN2 and then looked up under SN1 with the identical arm time.
        val state = manager.registerAircraft(Aircraft("SN2", armed))
        state.put("altitude-origin") { it.writeInt(42) }
        manager.unregisterDevice(state)

        val other = manager.registerAircraft(Aircraft("SN1", armed))
        assertEquals(null, other.readInt("altitude-origin"))
    }

    /**
     * Two registrations with no unregistration between them throw, even for a different serial
     * number.
     */
    @Test(expected = IllegalStateException::class)
    fun secondAircraftCannotRegisterWhileOneIs() {
        val manager = InDbStateManager(database)
        manager.registerAircraft(Aircraft("SN1", ArmState.Disarmed))
        manager.registerAircraft(Aircraft("SN2", ArmState.Disarmed))
    }
}
