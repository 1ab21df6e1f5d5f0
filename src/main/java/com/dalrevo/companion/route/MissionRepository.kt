/*
 * Stores missions, which are looked up by their Int id.
 */
package com.dalrevo.companion.route

import java.io.FileNotFoundException
import java.io.IOException

interface MissionRepository {

	fun list(): List<Mission>

	fun contains(id: Int): Boolean

	fun delete(mission: Mission)

	@Throws(IOException::class)
	fun saveOrUpdate(mission: Mission)

	/**
	 * A missing mission is reported by throwing rather than by returning null.
	 */
	@Throws(FileNotFoundException::class)
	fun get(id: Int): Mission

}
