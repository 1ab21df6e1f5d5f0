/*
 * Keeps one aircraft's state in a database. A state row keyed by serial number holds the arm time,
 * and binary property rows are tagged with that serial number. registerAircraft waits for the
 * aircraft's first arm state, then either resumes the stored row or deletes it and writes a fresh
 * one. StateImpl then collects arm-state changes on a supervisor scope and mirrors them into the
 * row, while put, read and delete handle the property blobs. unregisterDevice closes the state,
 * cancels the scope and clears the registered aircraft, deleting the row first if it is stale.
 */
package com.dalrevo.persist_state.database

import com.dalrevo.persist_state.AircraftState
import com.dalrevo.persist_state.ArmState
import com.dalrevo.persist_state.DataReader
import com.dalrevo.persist_state.DataWriter
import com.dalrevo.persist_state.StateManager
import com.dalrevo.persist_state.StatefulAircraft
import com.dalrevo.persist_state.data.State
import com.dalrevo.persist_state.data.StateProperty

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A [StateManager] implementation which keeps a small state snapshot in the database.
 */
class InDbStateManager(private val database: AppDatabase) : StateManager {

    companion object {
        val log: Logger = LoggerFactory.getLogger(InDbStateManager::class.java)
        /**
         * A stored arm time this many hours or more from the current clock, in either direction,
         * makes a state outdated both at registration and at unregistration.
         */
        private const val OUTDATED_LIMIT_HOURS = 2L
        // Arm time differences up to this value are treated as the same arm time
        private const val PERMISSIBLE_TIME_ERROR_MILLISECONDS = 1000L
    }

    /**
     * Created during a first registration, before any StateImpl.start runs; starting a state
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var coroutineScope: CoroutineScope
    /**
     * Logs failures of coroutines launched on coroutineScope; together with SupervisorJob, one
     * failing collector does not cancel the others.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        log.error("Unhandled InDbStateManager exception caught.", throwable)
    }
    /**
     * The single aircraft this manager serves, where null means none. Registering a different
     * serial number while it is set throws.
     */
    private var aircraft: StatefulAircraft? = null

    @Synchronized
    override fun registerAircraft(owner: StatefulAircraft): AircraftState {
        // Blocks the caller until the state is ready; @Synchronized orders this against
        // unregisterDevice on the same manager.
        return runBlocking {
            aircraft?.let { registeredAircraft ->
                if (registeredAircraft.serialNumber != owner.serialNumber) {
                    log.atError()
                        .addKeyValue("aircraft-sn", registeredAircraft.serialNumber)
                        .addKeyValue("new-aircraft-sn", owner.serialNumber)
                        .log("Already registered aircraft with different SN.")
                    throw IllegalStateException("Already registered.")
                } else {
                    log.debug("Aircraft SN#{} already registered. Loading state.", owner.serialNumber)
                    // Re-registering the same serial returns a new StateImpl built from the stored
                    // row without calling start; !! throws if that row no longer exists.
                    return@runBlocking loadState(owner)!!
                }
            }

            // Checked only after the already-registered branch, so the empty serial number is
            // rejected only for a new registration.
            if (owner.serialNumber.isEmpty()) {
                throw IllegalArgumentException("Serial number cannot be empty.")
            }

            // The 30-second limit covers waiting for the first arm state and the database work.
            // aircraft is set only after that first value arrives, so a timeout while waiting
            // leaves nothing registered.
            withTimeout(30.seconds) {
                val startArmState = owner.armState.first()
                coroutineScope = CoroutineScope(
                    SupervisorJob() + Dispatchers.Default + exceptionHandler
                )
                log.debug("Register aircraft: {} with arm state: {}.", owner.serialNumber, startArmState)
                aircraft = owner
                val loadedState = loadState(owner)

                // No row gives a new state; a stored row with Disarmed is replaced by a state with
                // null arm time; a stored row with Armed is reused only if isOutdated says no.
                if (loadedState == null) {
                    val newState = newState(startArmState, owner)
                    log.debug("New state created...")

                    return@withTimeout (newState)
                }else {
                    log.debug("State loaded...")
                    when (startArmState) {
                        is ArmState.Disarmed -> {
                            delete(loadedState)
                            newState(startArmState, owner)
                        }

                        is ArmState.Armed -> {
                            // Example: saved 10:00:00.000 and current 10:00:00.800 differ by 800
                            // ms, which counts as the same arm, so the row is kept if it is under
                            // two hours old. A current time of 10:00:02 instead makes the state
                            // outdated.
                            if (isOutdated(loadedState, startArmState.armTime)) {
                                delete(loadedState) // delete outdated state
                                newState(startArmState, owner)
                            } else {
                                // loadState does not start the state, so without this call later
                                // arm changes would not reach the database.
                                loadedState.start() // start listening for arm state changes
                                loadedState
                            }
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    override fun unregisterDevice(state: AircraftState) {
        if (aircraft == null){
            throw IllegalStateException("Aircraft is not registered.")
        }
        runBlocking {
            log.debug("Unregistering device.")
            // Any other AircraftState implementation fails here with IllegalArgumentException.
            require(state is StateImpl) { "Expected object of type '${StateImpl::class.java}'." }
            val now = System.currentTimeMillis()
            val savedArmTime = state.armTime
            if (savedArmTime == null) {
                delete(state)
                log.debug("State deleted (arm time is null).")
            }else if (abs(savedArmTime - now) >= TimeUnit.HOURS.toMillis(OUTDATED_LIMIT_HOURS)) { // delete if state is outdated
                delete(state)
                log.debug("State deleted (current arm time: $now, saved arm time: ${formatTime(savedArmTime)})")
            }
            state.close()
            // Cancelling the scope stops every collector launched on it, not just this state's.
            coroutineScope.cancel()
            aircraft = null
        }
    }

    private fun newState(armState: ArmState, owner: StatefulAircraft): StateImpl {
        // Disarmed produces a null arm time.
        val state = StateImpl(owner, armState.let { (it as? ArmState.Armed)?.armTime })
        // Uses insert, not insertOrUpdate; in registerAircraft this runs only when no row was
        // loaded or the loaded row has just been deleted.
        database.stateDao().insert(
            State(owner.serialNumber, state.armTime)
        )
        state.start()
        return (state)
    }

    @Synchronized
    private fun loadState(owner: StatefulAircraft):StateImpl? {
        // Returns null when no row exists for the serial number; the result is not started.
        val state = database.stateDao().loadByKey(owner.serialNumber) ?: return null
        return StateImpl(owner, state.armTime)
    }

    private suspend fun delete(state: StateImpl) {
        log.debug("Deleting from the database by ${state.sn} (Arm time: ${state.armTime?.let { formatTime(it) }})")
        // Removes only the state row; property rows are not touched here.
        database.stateDao().delete(State(state.sn, state.armTime))
    }

    /**
     * Checks run in order: a null saved time, then a newer arm time beyond tolerance, then an age
     * of two hours or more. The first match wins.
     */
    private fun isOutdated(aircraftState: StateImpl, armTime: Long): Boolean {
        val savedArmTime = aircraftState.armTime
        val currentTime = System.currentTimeMillis()

        return when {
            savedArmTime == null -> {
                log.debug("State is outdated, because arm time is null.")
                true
            }
            isArmTimeUpdated(savedArmTime, armTime) -> {
                log.debug("State is outdated because arm time saved more/less than 1 seconds (current arm time: ${formatTime(armTime)}, saved arm time: ${formatTime(savedArmTime)}).")
                true
            }
            abs(savedArmTime - currentTime) >= TimeUnit.HOURS.toMillis(OUTDATED_LIMIT_HOURS) -> {
                log.debug("State is outdated because arm time saved more than $OUTDATED_LIMIT_HOURS hours (current arm time: ${formatTime(currentTime)}, saved arm time: ${formatTime(savedArmTime)}).")
                true
            }
            else -> false
        }
    }

    private fun isArmTimeUpdated(current: Long?, new: Long?): Boolean {
        // Only a newer time more than 1000 ms later counts. For example, current 5000 with new
        // 6001 gives true, new 6000 gives false, and new 4000 or any null gives false.
        return current != null && new != null && new > current && (new - current > PERMISSIBLE_TIME_ERROR_MILLISECONDS)
    }

    private fun formatTime(time: Long): String{
        val date = Date(time)
        // Formats in the default time zone using a new formatter on each call, in day-month-year
        // order.
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        return dateFormat.format(date)
    }

    /**
     * The handle given to the owner. armTime is written by the collector and read by put, read and
     * delete.
     */
    inner class StateImpl(private val owner: StatefulAircraft, var armTime: Long?) : AircraftState,
        AutoCloseable {
        
        private var armStateJob: Job? = null
        val sn: String = owner.serialNumber

        internal fun start() {
            // Collects until the job or the manager's scope is cancelled.
            armStateJob = coroutineScope.launch {
                owner.armState.collect { state ->
                    when(state){
                        is ArmState.Disarmed ->{
                            // Clearing armTime makes read and delete refuse to act until the
                            // aircraft is armed again.
                            armTime = null
                            database.stateDao().insertOrUpdate(State(sn, null))
                            log.debug("State updated to new one: Disarmed")
                        }
                        is ArmState.Armed ->{
                            // Small jitter of 1 s or less and earlier arm times are ignored; any
                            // arm time is accepted when none is stored.
                            if (isArmTimeUpdated(armTime, state.armTime) || armTime==null){
                                armTime = state.armTime
                                database.stateDao().insertOrUpdate(State(sn, armTime))
                                log.debug("State updated to new one: Armed at ${armTime?.let { formatTime(it) }}")
                            }
                        }
                    }
                }
            }
        }

        /**
         * Unlike read and delete, put does not check armTime, so it also writes while disarmed.
         */
        override fun put(propertyKey: String, writer: DataWriter) {
            val bytes = ByteArrayOutputStream().use { byteArrayOutputStream ->
                DataOutputStream(byteArrayOutputStream).use { outputStream ->
                    writer.write(outputStream)
                    outputStream.flush()
                    byteArrayOutputStream.flush()

                    // Both streams are flushed first, so every byte from the writer is in the
                    // array.
                    byteArrayOutputStream.toByteArray()
                }
            }
            database.statePropertyDao().insertOrUpdate(
                StateProperty(
                    propertyKey,
                    sn,
                    bytes
                )
            )
            log.trace("Saved $propertyKey into the database(Arm time: ${armTime?.let { formatTime(it) }})")
        }

        override fun read(propertyKey: String, reader: DataReader) {
            if (armTime == null) {
                log.debug("Cannot read $propertyKey form the database with null arm time.")
                return
            }
            // The property is looked up by key alone and then checked against this serial, so a
            // property stored under another serial counts as not found.
            val stateProperty = database.statePropertyDao().loadByKey(propertyKey)
                if (stateProperty != null && stateProperty.stateSn == sn) {
                    ByteArrayInputStream(stateProperty.data).use { byteArrayInputStream ->
                        DataInputStream(byteArrayInputStream).use { inputStream ->
                            reader.read(inputStream)
                        }
                    }
                }else{
                    log.debug("State data with Key:$propertyKey, SN:$sn not found.")
                }
            // Logged whether or not the property was found.
            log.trace("Read $propertyKey from the database (Arm time: ${armTime?.let { formatTime(it) }})")
        }

        override fun delete(propertyKey: String) {
            if (armTime == null) {
                log.debug("Cannot delete $propertyKey from the database with null arm time.")
                return
            }
            val stateProperty = database.statePropertyDao().loadByKey(propertyKey)
            // A missing property is a silent no-op.
            if (stateProperty != null) {
                if (stateProperty.stateSn != sn) {
                    log.debug("Cannot delete $propertyKey from the database with different SN.")
                    return
                }
                database.statePropertyDao().delete(stateProperty)
                log.debug("Deleted $propertyKey from the database (Arm time: ${armTime?.let { formatTime(it) }})")
            }
        }

        override fun close() {
            // Stops only the arm-state collector; the database rows remain.
            armStateJob?.cancel()
            log.debug("InDbStateManager closed.")
        }
    }
}
