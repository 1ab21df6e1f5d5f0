/*
 * Turns DJI aircraft diagnostics into the list of health entries published through `information`.
 * On construction it registers `onDiagnostics` as the aircraft's diagnostics callback, so each
 * incoming batch replaces the whole list. Each device-health diagnostic is looked up by its
 * information id in `hmsMap`, its text is cleaned, and its warning level is mapped to Normal,
 * Warning or Critical. Entries with no text in the map are logged and dropped.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.google.gson.GsonBuilder
import com.dalrevo.companion.facade.dji.m300.tools.HmsMap
import com.dalrevo.facade.vehicle.Health
import dji.common.healthmanager.WarningLevel
import dji.sdk.base.DJIDiagnostics
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300Health : Health() {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(M300Health::class.java)

        /**
         * Builds the lookup key from the uppercase hex id, e.g. id 26 becomes "0x1A", which must
         * match the key format of `hmsMap.data`.
         */
        private const val AlarmIdTemplate = "0x%s"
        /**
         * Wraps the diagnostic code shown with each entry, e.g. code 255 gives "(0xFF)".
         */
        private const val DescriptionTemplate = "(0x%s)"

        // Text cleanup applied to HMS messages; the second and third pairs map full-width parentheses to ASCII ones
        private val Replacements = listOf(
            "%battery_index" to "",
            "\uff09" to ")",
            "\uff08" to "(",
            "(%alarmid)" to ""
        )

    }

    private val sdkManager by KoinJavaComponent.inject<DJISDKManager>(DJISDKManager::class.java)

    private val hmsMap by KoinJavaComponent.inject<HmsMap>(HmsMap::class.java)

    override val information = MutableStateFlow<List<Information>>(listOf())

    private val gson = GsonBuilder()
        .serializeNulls()
        .create()

    /**
     * Fails at construction if the connected product is not an Aircraft, so no instance exists
     * without a callback registered.
     */
    init {
        (sdkManager.product as? Aircraft ?: throw IllegalStateException("Cannot initialize M300 Channel to SkyHub, cause product is not aircraft")).apply {
            setDiagnosticsInformationCallback(this@M300Health::onDiagnostics)
        }
    }

    fun onDiagnostics(diagnostics: List<DJIDiagnostics>) {
        val healthDiagnostics = diagnostics.filter { it.healthInformation != null && it.type == DJIDiagnostics.DJIDiagnosticsType.DEVICE_HEALTH_INFORMATION }

        log.atTrace().log("Received health information: {}", healthDiagnostics.jsonify())

        // Each callback replaces the list wholesale, so an empty or filtered-out batch clears all
        // previous entries.
        information.value = healthDiagnostics
            .mapNotNull { healthDiagnostic ->
                val itemResolver = getHmsMessage(healthDiagnostic) ?: run {
                    log.atWarn().log("Missing HMS message for: {}", healthDiagnostic.jsonify())
                    return@mapNotNull null
                }
                // Applies the replacements in list order and then trims.
                val description = Replacements.fold(itemResolver) { acc, pair -> acc.replace(pair.first, pair.second) }.trim()
                val code = DescriptionTemplate.format(java.lang.Long.toHexString(healthDiagnostic.code.toLong()).uppercase()).trim()
                // The filter above already removed diagnostics with null health information, so
                // this check cannot fail.
                val healthInformation = requireNotNull(healthDiagnostic.healthInformation) { "Cannot be not null here." }
                val level = when (healthInformation.warningLevel) {
                    WarningLevel.NONE, WarningLevel.NOTICE -> Level.Normal
                    WarningLevel.CAUTION -> Level.Warning
                    WarningLevel.WARNING, WarningLevel.SERIOUS_WARNING -> Level.Critical
                    // An unknown level is reported as Critical rather than dropped.
                    WarningLevel.UNKNOWN -> Level.Critical
                }

                return@mapNotNull Information(description, code, level)
            }
    }

    private fun getHmsMessage(diagnostics: DJIDiagnostics): String? {
        // A missing health information yields null, which makes the caller skip the entry.
        val informationId = diagnostics.healthInformation?.informationId() ?: return null
        val alarmId = AlarmIdTemplate.format(java.lang.Long.toHexString(informationId.toLong()).uppercase())

        return hmsMap.data[alarmId]
    }

    private fun DJIDiagnostics.jsonify() = gson.toJson(this)

    private fun List<DJIDiagnostics>.jsonify() = this.map { it.jsonify() }
}
