/*
 * Stores route records that can be looked up by Int id or UUID, or listed per Mission.
 */
package com.dalrevo.companion.route

import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID

interface RouteInfoRepository {

	/**
	 * Returns null when no route has this UUID.
	 */
	fun getByGuid(guid: UUID): Route?

	fun hasRoutes(mission: Mission): Boolean

	@Throws(IOException::class)
	fun saveOrUpdate(route: Route)

	fun delete(routeId: Int)

	@Throws(FileNotFoundException::class)
	fun get(id: Int): Route?

	@Throws(FileNotFoundException::class)
	fun list(mission: Mission): List<Route>

}
