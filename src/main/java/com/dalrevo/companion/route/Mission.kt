/*
 * Describes a mission that is serialized with an ISO-8601 creation time and compared by id alone.
 */
package com.dalrevo.companion.route

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Mission(
	val id: Int,
	val name: String,
	@Serializable(with = LocalDateTimeIso8601Serializer::class)
	val creationTime: LocalDateTime,
	@Transient
	val routeCount: Int = 0
) {

	override fun toString(): String {
		return "Mission(id=$id, name=$name, creationTime=$creationTime, routeCount=$routeCount)"
	}

	/**
	 * Only id takes part, so two missions with different names or times are equal and share a
	 * hash. Sets and maps treat them as one entry.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Mission

		return id == other.id
	}

	override fun hashCode(): Int {
		return id
	}
}
