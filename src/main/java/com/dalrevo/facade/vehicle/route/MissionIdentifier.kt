/*
 * Hands out increasing mission IDs that survive restarts by saving the last issued value to a file
 * in the given storage directory. On construction it creates the directory and the file if they
 * are missing. It then starts from the stored value plus one, or from the initial ID when the file
 * is new or unreadable. Each next() call advances an endless sequence under a lock and writes the
 * new value back.
 */
package com.dalrevo.facade.vehicle.route

import java.io.File

import kotlin.io.readText
import kotlin.io.writeText

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Component generates mission identifier, that stores in file sequentially.
 */
class MissionIdentifier(rootStoragePath: File) {
    private val missionIdFile: File = File(rootStoragePath, MISSION_ID_FILE)
    private val lock = Any()

    init {
        if (!rootStoragePath.exists()) {
            rootStoragePath.mkdirs()
        }
    }

    private val preservedMissionId = if (!missionIdFile.exists()) {
        missionIdFile.createNewFile()
        INITIAL_MISSION_ID
    } else {
        try {
            missionIdFile.readText().toInt() + 1
        } catch (e: Exception) {
            log.error("Failed to read mission id", e)
            INITIAL_MISSION_ID
        }
    }

    init {
        // A file holding 10 yields 11, which fails here and makes construction throw
        // IllegalStateException.
        check(preservedMissionId >= INITIAL_MISSION_ID) {
            "Mission id should be greater or equal to $INITIAL_MISSION_ID"
        }
    }

    private val nextId: (Int) -> Int = { current ->
        if (current == Int.MAX_VALUE) {
            INITIAL_MISSION_ID
        } else {
            current + 1
        }
    }

    private val missionId = generateSequence(preservedMissionId, nextId).iterator()

    /**
     * Get next mission identifier.
     */
    fun next(): Int {
        synchronized(lock) {
            val newMissionId = missionId.next()
            saveMissionId(newMissionId)
            return newMissionId
        }
    }

    private fun saveMissionId(newId: Int) {
        try {
            missionIdFile.writeText(newId.toString())
        } catch (e: Exception) {
            log.error("Failed to save mission id: $newId", e)
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(MissionIdentifier::class.java)

        private const val INITIAL_MISSION_ID = 75538
        private const val MISSION_ID_FILE = "companion_mission_id.json"
    }
}
