/*
 * Gives the integration layer a single AircraftIntegrationService per provider and returns that
 * same instance on every create call.
 */
package com.dalrevo.companion.facade.dji.m300

import com.dalrevo.facade.IntegrationService
import com.dalrevo.facade.IntegrationServiceProvider

class AircraftIntegrationServiceProvider : IntegrationServiceProvider {

  private val serviceProvider = AircraftIntegrationService()

  override fun create(): IntegrationService {
    return serviceProvider
  }
}
