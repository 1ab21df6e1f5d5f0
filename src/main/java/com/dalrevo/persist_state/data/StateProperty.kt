/*
 * Room entity for a nullable binary value stored under a key and a state_sn, with equals and
 * hashCode overridden so the byte array is compared by content.
 */
package com.dalrevo.persist_state.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Composite primary key, so the same key may appear once for each stateSn.
 */
@Entity(primaryKeys = ["key", "state_sn"])
data class StateProperty(
    val key: String,
    @ColumnInfo(name = "state_sn")
    val stateSn: String,
    val data: ByteArray?
) {
    // Arrays are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StateProperty

        if (key != other.key) return false
        if (stateSn != other.stateSn) return false
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + stateSn.hashCode()
        // Null data hashes as 0, matching equals, which treats two null arrays as equal.
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }
}
