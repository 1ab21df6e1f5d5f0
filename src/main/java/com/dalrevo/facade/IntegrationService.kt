package com.dalrevo.facade

import android.app.Application
import android.content.Context
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.RcLink
import kotlinx.serialization.modules.SerializersModule
import org.koin.core.module.Module
import ucs.vsm.sdk.commands.ExecutableCommand

/**
 * createRcLink suspends. getSerializersModule may return null, so callers must handle that.
 */
interface IntegrationService {

    fun initialize(app: Application)

    fun start()

    suspend fun createRcLink(
        context: Context,
        properties: AppSettings,
        commands: List<ExecutableCommand>,
    ): RcLink

    fun getSerializersModule(): SerializersModule?

    fun getKoinModule(): Module
}
