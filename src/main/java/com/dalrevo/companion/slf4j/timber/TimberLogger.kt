/*
 * Bridges SLF4J logging calls to Timber: each level override sets a Timber tag, then forwards the
 * message at the matching Timber priority (trace to v, debug to d, info to i, warn to w, error to
 * e). The tag is the logger's class name, or the marker's name when a non-null marker is given.
 * Format strings with SLF4J "{}" placeholders are rewritten by withTimberPlaceholders before
 * Timber formats them, while plain messages and throwable messages pass through unchanged. The tag
 * is set again right before every Timber call because Timber consumes an explicit tag on the next
 * log call made on that thread.
 */
package com.dalrevo.companion.slf4j.timber

import com.dalrevo.companion.logging.FilteringLogger
import org.slf4j.Marker
import timber.log.Timber

/**
 * className is the name given at creation and is the default Timber tag for every call without a
 * marker.
 */
class TimberLogger(
    private val className: String
) : FilteringLogger(className) {

    /**
     * Plain messages are not converted, so a "{}" or "%" in them is logged as written, since
     * Timber does not format a message given no arguments.
     */
    override fun traceImpl(msg: String) {
        setOneTimeTagForLog(className)
        Timber.v(msg)
    }

    /**
     * The single-argument form always passes an argument, so Timber formats the string and "%"
     * must be escaped; "took {} ms" with 5 becomes "took %s ms" and logs "took 5 ms".
     */
    override fun traceImpl(format: String, arg: Any?) {
        setOneTimeTagForLog(className)
        Timber.v(withTimberPlaceholders(format), arg)
    }

    /**
     * Placeholders map to "%s" in order, so "{} of {}" with 3 and 7 logs "3 of 7".
     */
    override fun traceImpl(format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(className)
        Timber.v(withTimberPlaceholders(format), arg1, arg2)
    }

    /**
     * Whether "%" is escaped depends on the array being non-empty: with no arguments Timber logs
     * the string unformatted, so "100% done" must keep its single "%", while with arguments the
     * escaped "%%" formats back to "%".
     */
    override fun traceImpl(format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(className)
        Timber.v(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    /**
     * The throwable goes first, as Timber's signature expects; msg is passed with no arguments, so
     * it is not formatted.
     */
    override fun traceImpl(msg: String, t: Throwable?) {
        setOneTimeTagForLog(className)
        Timber.v(t, msg)
    }

    /**
     * A null marker falls back to className, so a marker named "NET" tags the line "NET" while a
     * null marker tags it with the class name.
     */
    override fun traceImpl(marker: Marker?, msg: String) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.v(msg)
    }

    override fun traceImpl(marker: Marker?, format: String, arg: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.v(withTimberPlaceholders(format), arg)
    }

    override fun traceImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.v(withTimberPlaceholders(format), arg1, arg2)
    }

    /**
     * Same placeholder rules as the vararg form without a marker; only the tag source differs.
     */
    override fun traceImpl(marker: Marker?, format: String, vararg argArray: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.v(withTimberPlaceholders(format, argArray.isNotEmpty()), *argArray)
    }

    override fun traceImpl(marker: Marker?, msg: String, t: Throwable?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.v(t, msg)
    }

    /**
     * Returns true at every level, so every call reaches Timber and whether anything is printed
     * depends on the Timber trees that are planted.
     */
    override fun isTraceEnabledImpl(): Boolean {
        return true
    }

    /**
     * The marker is ignored; the answer is the same as without one.
     */
    override fun isTraceEnabledImpl(marker: Marker?): Boolean {
        return true
    }

    override fun debugImpl(msg: String) {
        setOneTimeTagForLog(className)
        Timber.d(msg)
    }

    override fun debugImpl(format: String, arg: Any?) {
        setOneTimeTagForLog(className)
        Timber.d(withTimberPlaceholders(format), arg)
    }

    override fun debugImpl(format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(className)
        Timber.d(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun debugImpl(format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(className)
        Timber.d(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun debugImpl(msg: String, t: Throwable?) {
        setOneTimeTagForLog(className)
        Timber.d(t, msg)
    }

    override fun debugImpl(marker: Marker?, msg: String) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.d(msg)
    }

    override fun debugImpl(marker: Marker?, format: String, arg: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.d(withTimberPlaceholders(format), arg)
    }

    override fun debugImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.d(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun debugImpl(marker: Marker?, format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.d(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun debugImpl(marker: Marker?, msg: String, t: Throwable?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.d(t, msg)
    }

    override fun isDebugEnabledImpl(): Boolean {
        return true
    }

    override fun isDebugEnabledImpl(marker: Marker?): Boolean {
        return true
    }

    override fun infoImpl(msg: String) {
        setOneTimeTagForLog(className)
        Timber.i(msg)
    }

    override fun infoImpl(format: String, arg: Any?) {
        setOneTimeTagForLog(className)
        Timber.i(withTimberPlaceholders(format), arg)
    }

    override fun infoImpl(format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(className)
        Timber.i(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun infoImpl(format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(className)
        Timber.i(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun infoImpl(msg: String, t: Throwable?) {
        setOneTimeTagForLog(className)
        Timber.i(t, msg)
    }

    override fun infoImpl(marker: Marker?, msg: String) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.i(msg)
    }

    override fun infoImpl(marker: Marker?, format: String, arg: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.i(withTimberPlaceholders(format), arg)
    }

    override fun infoImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.i(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun infoImpl(marker: Marker?, format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.i(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun infoImpl(marker: Marker?, msg: String, t: Throwable?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.i(t, msg)
    }

    override fun isInfoEnabledImpl(): Boolean {
        return true
    }

    override fun isInfoEnabledImpl(marker: Marker?): Boolean {
        return true
    }

    /**
     * The warn overloads are declared in a different order from the other levels, but overrides
     * are matched by signature, so the order has no effect.
     */
    override fun warnImpl(msg: String) {
        setOneTimeTagForLog(className)
        Timber.w(msg)
    }

    override fun warnImpl(format: String, arg: Any?) {
        setOneTimeTagForLog(className)
        Timber.w(withTimberPlaceholders(format), arg)
    }

    override fun warnImpl(format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(className)
        Timber.w(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun warnImpl(format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(className)
        Timber.w(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun warnImpl(msg: String, t: Throwable?) {
        setOneTimeTagForLog(className)
        Timber.w(t, msg)
    }

    override fun warnImpl(marker: Marker?, msg: String) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.w(msg)
    }

    override fun warnImpl(marker: Marker?, format: String, arg: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.w(withTimberPlaceholders(format), arg)
    }

    override fun warnImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.w(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun warnImpl(marker: Marker?, format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.w(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun warnImpl(marker: Marker?, msg: String, t: Throwable?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.w(t, msg)
    }

    override fun isWarnEnabledImpl(): Boolean {
        return true
    }

    override fun isWarnEnabledImpl(marker: Marker?): Boolean {
        return true
    }

    /**
     * With errorImpl(msg, t) the throwable is handed to Timber, which adds its stack trace to the
     * logged message.
     */
    override fun errorImpl(msg: String) {
        setOneTimeTagForLog(className)
        Timber.e(msg)
    }

    override fun errorImpl(format: String, arg: Any?) {
        setOneTimeTagForLog(className)
        Timber.e(withTimberPlaceholders(format), arg)
    }

    override fun errorImpl(format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(className)
        Timber.e(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun errorImpl(format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(className)
        Timber.e(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun errorImpl(msg: String, t: Throwable?) {
        setOneTimeTagForLog(className)
        Timber.e(t, msg)
    }

    override fun errorImpl(marker: Marker?, msg: String) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.e(msg)
    }

    override fun errorImpl(marker: Marker?, format: String, arg: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.e(withTimberPlaceholders(format), arg)
    }

    override fun errorImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.e(withTimberPlaceholders(format), arg1, arg2)
    }

    override fun errorImpl(marker: Marker?, format: String, vararg arguments: Any?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.e(withTimberPlaceholders(format, arguments.isNotEmpty()), *arguments)
    }

    override fun errorImpl(marker: Marker?, msg: String, t: Throwable?) {
        setOneTimeTagForLog(marker?.name ?: className)
        Timber.e(t, msg)
    }

    override fun isErrorEnabledImpl(): Boolean {
        return true
    }

    override fun isErrorEnabledImpl(marker: Marker?): Boolean {
        return true
    }

    /**
     * Timber.tag applies only to the next log call, so it cannot be set once in the constructor
     * and must come immediately before each Timber.v/d/i/w/e call.
     */
    private fun setOneTimeTagForLog(tag: String) {
        Timber.tag(tag)
    }

    // SLF4J uses "{}" placeholders, Timber uses String.format style
    // Timber formats only when there are arguments, so only then is a literal "%" escaped.
    private fun withTimberPlaceholders(message: String, formatted: Boolean = true): String {
        // For "{} is 50% done" with formatted true, "%" becomes "%%" first, giving "{} is 50%%
        // done", then "{}" becomes "%s", giving "%s is 50%% done", which formats to "job is 50%
        // done" for argument "job"; escaping must come first or the "%" of each inserted "%s"
        // would be doubled too.
        return (if (formatted) message.replace("%", "%%") else message).replace("{}", "%s")
    }
}
