/*
 * A single-method factory for an IntegrationService, so a lambda can serve as a provider.
 */
package com.dalrevo.facade

fun interface IntegrationServiceProvider {
    fun create(): IntegrationService
}
