/*
 * Decides whether a logger name may log at a given Android log level by matching the name against
 * rules that each set the lowest allowed level. A tag ending in "*" matches any name starting with
 * the text before the star; any other tag must equal the name exactly. A name that matches no rule
 * allows every level.
 */
package com.dalrevo.companion.logging

import android.util.Log

class LoggerNameFilter(
    private val _loggerName: String,
    private val loggerRuleList: List<Rule> = listOf(
        Rule("org.apache.mina.*",       minAllowedLogLevel = Log.WARN),
        Rule("com.dalrevo.ucs.proto.codec.*", minAllowedLogLevel = Log.WARN),
        Rule("com.dalrevo.vsm.sdk.messaging.codec.*", minAllowedLogLevel = Log.WARN),
        Rule("com.dalrevo.vsm.sdk.messaging.mina.MinaAdapter", minAllowedLogLevel = Log.WARN),
        Rule("com.dalrevo.facade.vehicle.dji.DjiChannelToSkyhub", minAllowedLogLevel = Log.DEBUG),
        Rule("MediaCodec", minAllowedLogLevel = Log.WARN),
    )
) {

    data class Rule(
        val tagName: String,
        val minAllowedLogLevel: Int
    )

    init {
        // Every tag name must be unique within the rule list
        for(rule in loggerRuleList) {
            // single throws if more than one rule has this tag, so a duplicate tag fails
            // construction.
            loggerRuleList.single { it.tagName == rule.tagName }
        }
    }

    fun isLogEnabledFor(logLevel: Int): Boolean {
        // The first matching rule in list order wins, so a specific tag must come before a broader
        // wildcard that also covers it.
        val rule = loggerRuleList.firstOrNull {
            if(it.tagName.endsWith("*")) {
                val startWithTagName = it.tagName.substring(0, it.tagName.lastIndexOf("*"))
                _loggerName.startsWith(startWithTagName)
            } else {
                _loggerName == it.tagName
            }
        } ?: return true

        // For example, "org.apache.mina.core" matches the WARN rule, so DEBUG (3) is refused and
        // ERROR (6) is allowed.
        return rule.run { minAllowedLogLevel <= logLevel }
    }
}
