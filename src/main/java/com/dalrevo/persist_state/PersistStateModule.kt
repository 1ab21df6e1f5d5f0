/*
 * Koin module that provides one shared StateManager, an InDbStateManager backed by the given
 * AppDatabase.
 */
package com.dalrevo.persist_state

import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.database.InDbStateManager
import org.koin.dsl.module

fun persistStateModule(database: AppDatabase) = module {
    single<StateManager> { InDbStateManager(database) }
}
