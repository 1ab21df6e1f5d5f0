/*
 * Declares the Room database holding the State and StateProperty tables at schema version 2; Room
 * generates its implementation, and the abstract methods return the matching DAOs.
 */
package com.dalrevo.persist_state.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dalrevo.persist_state.data.State
import com.dalrevo.persist_state.data.StateDao
import com.dalrevo.persist_state.data.StateProperty
import com.dalrevo.persist_state.data.StatePropertyDao

@Database(entities = [State::class, StateProperty::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun stateDao(): StateDao

    abstract fun statePropertyDao(): StatePropertyDao
}
