package com.dalrevo.companion.logging

import android.util.Log
import org.slf4j.Logger
import org.slf4j.Marker

/**
 * Base for SLF4J loggers that gates every call on per-level flags fixed by LoggerNameFilter when
 * the instance is built. Subclasses implement the *Impl methods that do the real work. For the
 * isXxxEnabled queries both the name rule and the subclass must agree. The logging methods check
 * only the name rule before calling their *Impl, so an *Impl that wants its own level filtering
 * has to apply it itself.
 */
abstract class FilteringLogger(
    private val _name: String
) : Logger {
    /**
     * The five flags are computed once in init and never change. Rule changes affect only loggers
     * created afterwards. The filter is always built with LoggerNameFilter's default rule list.
     */
    private val _isTraceEnabled: Boolean
    private val _isDebugEnabled: Boolean
    private val _isInfoEnabled: Boolean
    private val _isWarnEnabled: Boolean
    private val _isErrorEnabled: Boolean

    /**
     * Each SLF4J level is looked up under the matching android.util.Log priority. For a name
     * covered by a rule with minimum Log.WARN, trace, debug and info come out false, and warn and
     * error come out true.
     */
    init {
        val filter = LoggerNameFilter(_name)
        // TRACE is checked against Log.VERBOSE, the lowest Android priority.
        _isTraceEnabled = filter.isLogEnabledFor(Log.VERBOSE)
        _isDebugEnabled = filter.isLogEnabledFor(Log.DEBUG)
        _isInfoEnabled = filter.isLogEnabledFor(Log.INFO)
        _isWarnEnabled = filter.isLogEnabledFor(Log.WARN)
        _isErrorEnabled = filter.isLogEnabledFor(Log.ERROR)
    }

    /**
     * Return the name of this `Logger` instance.
     * @return name of this logger instance
     */
    override fun getName(): String {
        return _name
    }

    /**
     * Is the logger instance enabled for the TRACE level?
     *
     * @return True if this Logger is enabled for the TRACE level,
     * false otherwise.
     */
    override fun isTraceEnabled(): Boolean {
        // The name check runs first, so isTraceEnabledImpl is never called for a level the rule
        // list turns off. The result is the AND of both.
        if (!_isTraceEnabled) {
            return false
        }

        return isTraceEnabledImpl()
    }

    /**
     * Consulted only when the name rule allows TRACE. Returning false here still turns the level
     * off for callers that ask first.
     */
    abstract fun isTraceEnabledImpl(): Boolean

    /**
     * Similar to [.isTraceEnabled] method except that the marker data is also
     * taken into account.
     * @param marker The marker data to take into consideration
     * @return True if this Logger is enabled for the TRACE level,
     * false otherwise.
     */
    override fun isTraceEnabled(marker: Marker): Boolean {
        // Same two-step check as the marker-less query. The marker is handed to the subclass
        // unchanged.
        if (!_isTraceEnabled) {
            return false
        }

        return isTraceEnabledImpl(marker)
    }
    /**
     * Nullable here, though every call from this class passes the non-null marker it received.
     */
    abstract fun isTraceEnabledImpl(marker: Marker?): Boolean

    /**
     * Log a message at the TRACE level.
     *
     * @param msg the message string to be logged
     */
    override fun trace(msg: String?) {
        // A disabled level returns before anything else runs. A null message is silently ignored,
        // and no argument is formatted or has toString called.
        if (!_isTraceEnabled) {
            return
        }
        // With the level enabled, a null message throws NullPointerException at this assertion
        // before traceImpl runs. The text an *Impl method receives is therefore never null.
        // isTraceEnabledImpl is not consulted on this path.
        traceImpl(msg!!)
    }

    abstract fun traceImpl(msg: String)

    /**
     * Log a message at the TRACE level according to the specified format
     * and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level.
     *
     * @param format the format string
     * @param arg    the argument
     */
    override fun trace(format: String?, arg: Any?) {
        if (!_isTraceEnabled) {
            return
        }
        // A null format throws only when TRACE is enabled. A null arg is passed through as is.
        traceImpl(format!!, arg)
    }

    abstract fun traceImpl(format: String, arg: Any?)

    /**
     * Log a message at the TRACE level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level.
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun trace(format: String?, arg1: Any?, arg2: Any?) {
        if (!_isTraceEnabled) {
            return
        }
        traceImpl(format!!, arg1, arg2)
    }

    abstract fun traceImpl(format: String, arg1: Any?, arg2: Any?)

    /**
     * Log a message at the TRACE level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous string concatenation when the logger
     * is disabled for the TRACE level.
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun trace(format: String?, vararg arguments: Any?) {
        if (!_isTraceEnabled) {
            return
        }
        // The array is spread back into separate arguments for traceImpl. An empty array reaches
        // it as zero arguments, not as one null.
        traceImpl(format!!, *arguments)
    }

    abstract fun traceImpl(format: String, vararg arguments: Any?)

    /**
     * Log an exception (throwable) at the TRACE level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    override fun trace(msg: String?, t: Throwable?) {
        if (!_isTraceEnabled) {
            return
        }
        // Only the message is asserted non-null. A null throwable is passed through to traceImpl.
        traceImpl(msg!!, t)
    }

    abstract fun traceImpl(msg: String, t: Throwable?)

    /**
     * Log a message (marker and format) at the TRACE level.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message string to be logged
     */
    override fun trace(marker: Marker, msg: String?) {
        if (!_isTraceEnabled) {
            return
        }
        // The marker parameter is non-null in the SLF4J signature here. Only the message goes
        // through the null assertion.
        traceImpl(marker, msg!!)
    }
    abstract fun traceImpl(marker: Marker?, msg: String)

    /**
     * Log a message with the specific Marker at the TRACE level
     * according to the specified format and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg    the argument
     */
    override fun trace(marker: Marker, format: String?, arg: Any?) {
        if (!_isTraceEnabled) {
            return
        }
        traceImpl(marker, format!!, arg)
    }
    abstract fun traceImpl(marker: Marker?, format: String, arg: Any?)

    /**
     * Log a message with the specific Marker at the TRACE level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun trace(marker: Marker, format: String?, arg1: Any?, arg2: Any?) {
        if (!_isTraceEnabled) {
            return
        }
        traceImpl(marker, format!!, arg1, arg2)
    }
    abstract fun traceImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?)

    /**
     * Log a message with the specific Marker at the TRACE level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level.
     *
     *
     * @param marker   The marker specific to this log statement
     * @param format   the format string
     * @param argArray an array of arguments
     */
    override fun trace(marker: Marker, format: String?, vararg argArray: Any?) {
        if (!_isTraceEnabled) {
            return
        }
        traceImpl(marker, format!!, *argArray)
    }
    abstract fun traceImpl(marker: Marker?, format: String, vararg argArray: Any?)

    /**
     * Log an exception (throwable) at the TRACE level with an
     * accompanying message.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message accompanying the exception
     * @param t      the exception (throwable) to log
     */
    override fun trace(marker: Marker, msg: String?, t: Throwable?) {
        if (!_isTraceEnabled) {
            return
        }
        traceImpl(marker, msg!!, t)
    }
    abstract fun traceImpl(marker: Marker?, msg: String, t: Throwable?)

    /**
     * Is the logger instance enabled for the DEBUG level?
     *
     * @return True if this Logger is enabled for the DEBUG level,
     * false otherwise.
     */
    override fun isDebugEnabled(): Boolean {
        // Same contract as TRACE, keyed on Log.DEBUG. The name rule is checked before
        // isDebugEnabledImpl.
        if (!_isDebugEnabled) {
            return false
        }
        return isDebugEnabledImpl()
    }

    abstract fun isDebugEnabledImpl(): Boolean

    /**
     * Similar to [.isDebugEnabled] method except that the
     * marker data is also taken into consideration.
     *
     * @param marker The marker data to take into consideration
     * @return True if this Logger is enabled for the DEBUG level,
     * false otherwise.
     */
    override fun isDebugEnabled(marker: Marker): Boolean {
        if (!_isDebugEnabled) {
            return false
        }
        return isDebugEnabledImpl(marker)
    }

    abstract fun isDebugEnabledImpl(marker: Marker?): Boolean

    /**
     * Log a message at the DEBUG level.
     *
     * @param msg the message string to be logged
     */
    override fun debug(msg: String?) {
        if (!_isDebugEnabled) {
            return
        }
        // A null message is ignored while DEBUG is off and throws NullPointerException while it is
        // on. debugImpl is reached without consulting isDebugEnabledImpl.
        debugImpl(msg!!)
    }
    abstract fun debugImpl(msg: String)

    /**
     * Log a message at the DEBUG level according to the specified format
     * and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level.
     *
     *
     * @param format the format string
     * @param arg    the argument
     */
    override fun debug(format: String?, arg: Any?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(format!!, arg)
    }
    abstract fun debugImpl(format: String, arg: Any?)

    /**
     * Log a message at the DEBUG level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level.
     *
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun debug(format: String?, arg1: Any?, arg2: Any?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(format!!, arg1, arg2)
    }
    abstract fun debugImpl(format: String, arg1: Any?, arg2: Any?)

    /**
     * Log a message at the DEBUG level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level.
     *
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun debug(format: String?, vararg arguments: Any?) {
        if (!_isDebugEnabled) {
            return
        }
        // An empty vararg array reaches debugImpl as zero arguments.
        debugImpl(format!!, *arguments)
    }
    abstract fun debugImpl(format: String, vararg arguments: Any?)

    /**
     * Log an exception (throwable) at the DEBUG level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    override fun debug(msg: String?, t: Throwable?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(msg!!, t)
    }
    abstract fun debugImpl(msg: String, t: Throwable?)

    /**
     * Log a message with the specific Marker at the DEBUG level.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message string to be logged
     */
    override fun debug(marker: Marker, msg: String?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(marker, msg!!)
    }
    abstract fun debugImpl(marker: Marker?, msg: String)

    /**
     * Log a message with the specific Marker at the DEBUG level
     * according to the specified format and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg    the argument
     */
    override fun debug(marker: Marker, format: String?, arg: Any?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(marker, format!!, arg)
    }
    abstract fun debugImpl(marker: Marker?, format: String, arg: Any?)

    /**
     * Log a message with the specific Marker at the DEBUG level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun debug(marker: Marker, format: String?, arg1: Any?, arg2: Any?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(marker, format!!, arg1, arg2)
    }
    abstract fun debugImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?)

    /**
     * Log a message with the specific Marker at the DEBUG level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level.
     *
     *
     * @param marker    the marker specific to this log statement
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun debug(marker: Marker, format: String?, vararg arguments: Any?) {
        if (!_isDebugEnabled) {
            return
        }
        debugImpl(marker, format!!, *arguments)
    }
    abstract fun debugImpl(marker: Marker?, format: String, vararg arguments: Any?)

    /**
     * Log an exception (throwable) at the DEBUG level with an
     * accompanying message.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message accompanying the exception
     * @param t      the exception (throwable) to log
     */
    override fun debug(marker: Marker, msg: String?, t: Throwable?) {
        if (!_isDebugEnabled)
            return
        debugImpl(marker, msg!!, t)
    }
    abstract fun debugImpl(marker: Marker?, msg: String, t: Throwable?)

    /**
     * Same two-step check as the other levels, keyed on Log.INFO. The subclass is asked only when
     * the name rule allows INFO.
     */
    override fun isInfoEnabled(): Boolean {
        if (!_isInfoEnabled) {
            return false
        }

        return isInfoEnabledImpl()
    }

    abstract fun isInfoEnabledImpl(): Boolean

    override fun isInfoEnabled(marker: Marker): Boolean {
        if (!_isInfoEnabled) {
            return false
        }

        return isInfoEnabledImpl(marker)
    }

    abstract fun isInfoEnabledImpl(marker: Marker?): Boolean

    /**
     * A null message or format is ignored while INFO is off and throws NullPointerException while
     * it is on. This holds for every info overload below.
     */
    override fun info(msg: String?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(msg!!)
    }

    abstract fun infoImpl(msg: String)

    override fun info(format: String?, arg: Any?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(format!!, arg)
    }

    abstract fun infoImpl(format: String, arg: Any?)

    override fun info(format: String?, arg1: Any?, arg2: Any?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(format!!, arg1, arg2)
    }

    abstract fun infoImpl(format: String, arg1: Any?, arg2: Any?)

    override fun info(format: String?, vararg arguments: Any?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(format!!, *arguments)
    }

    abstract fun infoImpl(format: String, vararg arguments: Any?)

    override fun info(msg: String?, t: Throwable?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(msg!!, t)
    }

    abstract fun infoImpl(msg: String, t: Throwable?)

    override fun info(marker: Marker, msg: String?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(marker, msg!!)
    }

    abstract fun infoImpl(marker: Marker?, msg: String)

    override fun info(marker: Marker, format: String?, arg: Any?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(marker, format!!, arg)
    }

    abstract fun infoImpl(marker: Marker?, format: String, arg: Any?)

    override fun info(
        marker: Marker,
        format: String?,
        arg1: Any?,
        arg2: Any?
    ) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(marker, format!!, arg1, arg2)
    }

    abstract fun infoImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?)

    override fun info(marker: Marker, format: String?, vararg arguments: Any?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(marker, format!!, *arguments)
    }

    abstract fun infoImpl(marker: Marker?, format: String, vararg arguments: Any?)

    override fun info(marker: Marker, msg: String?, t: Throwable?) {
        if (!_isInfoEnabled) {
            return
        }

        infoImpl(marker, msg!!, t)
    }

    abstract fun infoImpl(marker: Marker?, msg: String, t: Throwable?)

    /**
     * Is the logger instance enabled for the WARN level?
     *
     * @return True if this Logger is enabled for the WARN
     * level, false otherwise.
     */
    override fun isWarnEnabled(): Boolean {
        // Keyed on Log.WARN. Rules whose minimum is WARN still let this level through.
        if (!_isWarnEnabled) {
            return false
        }
        return isWarnEnabledImpl()
    }

    abstract fun isWarnEnabledImpl(): Boolean

    /**
     * Similar to [.isWarnEnabled] method except that the
     * marker data is also taken into consideration.
     *
     * @param marker The marker data to take into consideration
     * @return True if this Logger is enabled for the WARN
     * level, false otherwise.
     */
    override fun isWarnEnabled(marker: Marker): Boolean {
        if (!_isWarnEnabled) {
            return false
        }
        return isWarnEnabledImpl(marker)
    }

    abstract fun isWarnEnabledImpl(marker: Marker?): Boolean

    /**
     * Log a message at the WARN level.
     *
     * @param msg the message string to be logged
     */
    override fun warn(msg: String?) {
        // A null message is ignored while WARN is off and throws NullPointerException while it is
        // on.
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(msg!!)
    }

    abstract fun warnImpl(msg: String)

    /**
     * Log a message at the WARN level according to the specified format
     * and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the WARN level.
     *
     *
     * @param format the format string
     * @param arg    the argument
     */
    override fun warn(format: String?, arg: Any?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(format!!, arg)
    }

    abstract fun warnImpl(format: String, arg: Any?)

    /**
     * Log a message at the WARN level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the WARN level.
     *
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun warn(format: String?, vararg arguments: Any?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(format!!, *arguments)
    }

    abstract fun warnImpl(format: String, vararg arguments: Any?)

    /**
     * Log a message at the WARN level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the WARN level.
     *
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun warn(format: String?, arg1: Any?, arg2: Any?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(format!!, arg1, arg2)
    }

    abstract fun warnImpl(format: String, arg1: Any?, arg2: Any?)

    /**
     * Log an exception (throwable) at the WARN level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    override fun warn(msg: String?, t: Throwable?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(msg!!, t)
    }

    abstract fun warnImpl(msg: String, t: Throwable?)

    /**
     * Log a message with the specific Marker at the WARN level.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message string to be logged
     */
    override fun warn(marker: Marker, msg: String?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(marker, msg!!)
    }

    abstract fun warnImpl(marker: Marker?, msg: String)

    /**
     * Log a message with the specific Marker at the WARN level
     * according to the specified format and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the WARN level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg    the argument
     */
    override fun warn(marker: Marker, format: String?, arg: Any?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(marker, format!!, arg)
    }

    abstract fun warnImpl(marker: Marker?, format: String, arg: Any?)

    /**
     * Log a message with the specific Marker at the WARN level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the WARN level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun warn(marker: Marker, format: String?, arg1: Any?, arg2: Any?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(marker, format!!, arg1, arg2)
    }

    abstract fun warnImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?)

    /**
     * Log a message with the specific Marker at the WARN level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the WARN level.
     *
     *
     * @param marker    the marker specific to this log statement
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun warn(marker: Marker, format: String?, vararg arguments: Any?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(marker, format!!, *arguments)
    }

    abstract fun warnImpl(marker: Marker?, format: String, vararg arguments: Any?)

    /**
     * Log an exception (throwable) at the WARN level with an
     * accompanying message.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message accompanying the exception
     * @param t      the exception (throwable) to log
     */
    override fun warn(marker: Marker, msg: String?, t: Throwable?) {
        if (!_isWarnEnabled) {
            return
        }

        warnImpl(marker, msg!!, t)
    }

    abstract fun warnImpl(marker: Marker?, msg: String, t: Throwable?)

    /**
     * Is the logger instance enabled for the ERROR level?
     *
     * @return True if this Logger is enabled for the ERROR
     * level, false otherwise.
     */
    override fun isErrorEnabled(): Boolean {
        // Keyed on Log.ERROR, the highest priority checked. Only a rule with a minimum above
        // Log.ERROR could turn it off.
        if (!_isErrorEnabled) {
            return false
        }
        return isErrorEnabledImpl()
    }

    abstract fun isErrorEnabledImpl(): Boolean

    /**
     * Similar to [.isErrorEnabled] method except that the
     * marker data is also taken into consideration.
     *
     * @param marker The marker data to take into consideration
     * @return True if this Logger is enabled for the ERROR
     * level, false otherwise.
     */
    override fun isErrorEnabled(marker: Marker): Boolean {
        if (!_isErrorEnabled) {
            return false
        }
        return isErrorEnabledImpl(marker)
    }

    abstract fun isErrorEnabledImpl(marker: Marker?): Boolean

    /**
     * Log a message at the ERROR level.
     *
     * @param msg the message string to be logged
     */
    override fun error(msg: String?) {
        // A null message is ignored while ERROR is off and throws NullPointerException while it is
        // on.
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(msg!!)
    }

    abstract fun errorImpl(msg: String)

    /**
     * Log a message at the ERROR level according to the specified format
     * and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level.
     *
     *
     * @param format the format string
     * @param arg    the argument
     */
    override fun error(format: String?, arg: Any?) {
        if (!_isErrorEnabled)
            return
        errorImpl(format!!, arg)
    }

    abstract fun errorImpl(format: String, arg: Any?)

    /**
     * Log a message at the ERROR level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level.
     *
     *
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun error(format: String?, vararg arguments: Any?) {
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(format!!, *arguments)
    }

    abstract fun errorImpl(format: String, vararg arguments: Any?)

    /**
     * Log a message at the ERROR level according to the specified format
     * and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level.
     *
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun error(format: String?, arg1: Any?, arg2: Any?) {
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(format!!, arg1, arg2)
    }

    abstract fun errorImpl(format: String, arg1: Any?, arg2: Any?)

    /**
     * Log an exception (throwable) at the ERROR level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    override fun error(msg: String?, t: Throwable?) {
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(msg ?: "", t)
    }

    abstract fun errorImpl(msg: String, t: Throwable?)

    /**
     * Log a message with the specific Marker at the ERROR level.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message string to be logged
     */
    override fun error(marker: Marker, msg: String?) {
        if (!_isErrorEnabled)
            return
        errorImpl(marker, msg!!)
    }
    abstract fun errorImpl(marker: Marker?, msg: String)

    /**
     * Log a message with the specific Marker at the ERROR level
     * according to the specified format and argument.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg    the argument
     */
    override fun error(marker: Marker, format: String?, arg: Any?) {
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(marker, format!!, arg)
    }

    abstract fun errorImpl(marker: Marker?, format: String, arg: Any?)

    /**
     * Log a message with the specific Marker at the ERROR level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level.
     *
     *
     * @param marker The marker specific to this log statement
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    override fun error(marker: Marker, format: String?, arg1: Any?, arg2: Any?) {
        if (!_isErrorEnabled)
            return
        errorImpl(marker, format!!, arg1, arg2)
    }
    abstract fun errorImpl(marker: Marker?, format: String, arg1: Any?, arg2: Any?)

    /**
     * Log a message with the specific Marker at the ERROR level
     * according to the specified format and arguments.
     *
     *
     * This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level.
     *
     *
     * @param marker    the marker specific to this log statement
     * @param format    the format string
     * @param arguments a list of 3 or more arguments
     */
    override fun error(marker: Marker, format: String?, vararg arguments: Any?) {
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(marker, format!!, *arguments)
    }

    abstract fun errorImpl(marker: Marker?, format: String, vararg arguments: Any?)

    /**
     * Log an exception (throwable) at the ERROR level with an
     * accompanying message.
     *
     * @param marker The marker specific to this log statement
     * @param msg    the message accompanying the exception
     * @param t      the exception (throwable) to log
     */
    override fun error(marker: Marker, msg: String?, t: Throwable?) {
        if (!_isErrorEnabled) {
            return
        }

        errorImpl(marker, msg ?: "", t)
    }

    abstract fun errorImpl(marker: Marker?, msg: String, t: Throwable?)
}
