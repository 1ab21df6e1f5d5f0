/*
 * Stores the MissionAction list that belongs to each Route.
 */
package com.dalrevo.companion.route

import com.dalrevo.facade.route.MissionAction
import java.io.FileNotFoundException
import java.io.IOException

interface RouteDetailsRepository {

	@Throws(IOException::class)
	fun saveOrUpdate(route: Route)

	@Throws(FileNotFoundException::class)
	fun get(route: Route): List<MissionAction>
}
