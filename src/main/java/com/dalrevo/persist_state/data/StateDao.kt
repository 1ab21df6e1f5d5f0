/*
 * Room data access for State rows; insertOrUpdate wraps the lookup and the chosen write in one
 * transaction, so no other write can land between them.
 */
package com.dalrevo.persist_state.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface StateDao {
    @Query("SELECT * FROM State WHERE sn = :key")
    fun loadByKey(key: String): State?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(state: State)

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun updateIfExists(state: State)

    @Delete
    suspend fun delete(state: State)

    @Transaction
    fun insertOrUpdate(state: State) {
        // A null lookup means no row has this sn yet, so insert; otherwise update the existing
        // row.
        if (loadByKey(state.sn) == null) {
            insert(state)
        } else {
            updateIfExists(state)
        }
    }
}
