/*
 * Publishes app-wide notifications. The object is itself a read-only SharedFlow that delegates to
 * the shared module-level flow. Each of the four severity methods wraps its arguments in a
 * Notification and pushes it with tryEmit, so callers never suspend. Collectors see only
 * notifications emitted after they subscribe.
 */
package com.dalrevo.companion.notifications

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object Notifications : SharedFlow<Notification> by flow.asSharedFlow() {
    private const val BUFFER_OVERFLOW_MSG = "Buffer overflow."

    fun info(target: Target, msg: String, withVibration: Notification.Vibration? = null) {
        // tryEmit returns false when the value can't be buffered; check then throws
        // IllegalStateException with the overflow message.
        flow.tryEmit(Notification(SeverityLevel.Info, target, msg, withVibration)).let { isEmitted ->
            check(isEmitted) { BUFFER_OVERFLOW_MSG }
        }
    }

    fun success(target: Target, msg: String, withVibration: Notification.Vibration? = null) {
        flow.tryEmit(Notification(SeverityLevel.Success, target, msg, withVibration)).let { isEmitted ->
            check(isEmitted) { BUFFER_OVERFLOW_MSG }
        }
    }

    fun warning(target: Target, msg: String, withVibration: Notification.Vibration? = null) {
        flow.tryEmit(Notification(SeverityLevel.Warning, target, msg, withVibration)).let { isEmitted ->
            check(isEmitted) { BUFFER_OVERFLOW_MSG }
        }
    }

    fun error(target: Target, msg: String, withVibration: Notification.Vibration? = null) {
        flow.tryEmit(Notification(SeverityLevel.Error, target, msg, withVibration)).let { isEmitted ->
            check(isEmitted) { BUFFER_OVERFLOW_MSG }
        }
    }
}
