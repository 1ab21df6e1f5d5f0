/*
 * Room table row keyed uniquely by sn, holding an optional armTime.
 */
package com.dalrevo.persist_state.data

import androidx.room.Entity

@Entity(primaryKeys = ["sn"])
data class State(
    val sn: String,
    val armTime: Long?
)
