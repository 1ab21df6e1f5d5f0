/*
 * Room data access for StateProperty rows, with a transactional insertOrUpdate that picks insert
 * or update from a lookup.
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
interface StatePropertyDao {
    /**
     * Backticks quote the column named key in the SQL.
     */
    @Query("SELECT * FROM StateProperty WHERE `key` = :key")
    fun loadByKey(key: String): StateProperty?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(stateProperty: StateProperty)

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(stateProperty: StateProperty)

    @Delete
    fun delete(stateProperty: StateProperty)

    @Transaction
    fun insertOrUpdate(stateProperty: StateProperty) {
        // Null from the lookup selects insert; otherwise update writes the row matching the
        // entity's primary key.
        if (loadByKey(stateProperty.key) == null) {
            insert(stateProperty)
        } else {
            update(stateProperty)
        }
    }
}
