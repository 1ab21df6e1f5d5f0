/*
 * Pairs each log level with name and description resources and an android.util.Log priority, and
 * tells for each BuildType whether the level is available.
 */
package com.dalrevo.companion.ui.state

import android.util.Log
import com.dalrevo.companion.BuildType
import com.dalrevo.companion.R

enum class LogLevel (val levelNameId: Int, val id: Int, val levelDescriptionRes: Int) {

    TRACE (R.string.log_level_trace, Log.VERBOSE, R.string.log_level_trace_description) {
        override fun isAvailableFor(buildType: BuildType): Boolean {
            // Only Experimental and Debug builds get TRACE, while DEBUG and INFO accept any build.
            return buildType == BuildType.Experimental || buildType == BuildType.Debug
        }
    },
    DEBUG (R.string.log_level_debug, Log.DEBUG, R.string.log_level_debug_description) {
        override fun isAvailableFor(buildType: BuildType): Boolean {
            return true
        }
    },
    INFO (R.string.log_level_info, Log.INFO, R.string.log_level_info_description) {
        override fun isAvailableFor(buildType: BuildType): Boolean {
            return true
        }
    };

    internal abstract fun isAvailableFor(buildType: BuildType): Boolean

    companion object {
        /**
         * Finds the level whose id equals the given Log priority; single throws when none matches,
         * for example Log.WARN.
         */
        fun getLogLevel(id: Int) = entries.single { it.id == id }
    }

}
