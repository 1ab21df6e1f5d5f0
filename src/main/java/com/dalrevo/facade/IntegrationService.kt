/*
 * The contract an integration implements. It is initialized with the Application, started, and
 * builds an RcLink from a context, settings and commands. It also supplies serializers and a Koin
 * module for dependency injection.
 */
package com.dalrevo.facade

import android.app.Application
import android.content.Context
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.RcLink
import kotlinx.serialization.modules.SerializersModule
import org.koin.core.module.Module
import ucs.vsm.sdk.commands.ExecutableCommand

/**
 * createRcLink suspends. serializersModule may be null, so callers must handle that.
 */
interface IntegrationService {

    fun initialize(app: Application)

    fun start()

    suspend fun createRcLink(
        context: Context,
        properties: AppSettings,
        commands: List<ExecutableCommand>,
    ): RcLink

    val serializersModule: SerializersModule?

    val koinModule: Module
}
