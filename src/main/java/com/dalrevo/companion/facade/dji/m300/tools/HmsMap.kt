/*
 * Reads the raw hms JSON resource once, at construction, into a lookup from alarm ID to its tipCn
 * text. Entries missing either field are logged and dropped, and a parse failure leaves the map
 * empty.
 */
package com.dalrevo.companion.facade.dji.m300.tools

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.dalrevo.companion.dji.m300.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.InputStreamReader

internal class HmsMap internal constructor(context: Context) {

    val data: Map<String, String>

    init {
        val healthInfoList = loadHealthInfo(context).orEmpty()
            .filter { info ->
                if (info.alarmId == null || info.tipCn == null) {
                    log.atWarn().log("AlarmId is null: {}", info)
                }
                info.alarmId != null && info.tipCn != null
            }
        // The !! calls cannot fail because the filter above kept only entries with both fields. If
        // alarm IDs repeat, the later entry wins.
        data = healthInfoList.associate { it.alarmId!! to it.tipCn!! }
        log.atInfo().log("HmsMap loaded {} entries", data.size)
    }

    private fun loadHealthInfo(context: Context): List<HealthInfo>? {
        return try {
            // use closes the stream even if parsing throws. Only JsonParseException is caught, so
            // any other exception leaves the constructor. A null result from Gson becomes an empty
            // list through orEmpty.
            context.resources.openRawResource(R.raw.hms).use { inputStream ->
                val listType = object : TypeToken<List<HealthInfo>>() {}.type
                Gson().fromJson(JsonReader(InputStreamReader(inputStream)), listType)
            }
        } catch (e: JsonParseException) {
            log.atError().setCause(e).log("Failed to parse hms.json")
            null
        }
    }

    data class HealthInfo(
        val alarmId: String? = null,
        val tipEn: String? = null,
        val tipCn: String? = null,
    )

    companion object {
        private val log: Logger = LoggerFactory.getLogger(HmsMap::class.java)
    }
}
