/*
 * Turns DJI callback-style calls into Kotlin suspend functions that return normally on success and
 * throw on failure. Each public overload calls the given DJI function with a newly built callback
 * object. That callback resumes a continuation with Unit or a value on success, or with the
 * DJIError converted by asException on failure. Every overload goes through
 * suspendCoroutineSafely, which wraps the continuation so that only the first resume counts. If
 * the DJI function never calls its callback, the caller stays suspended indefinitely.
 */
package com.dalrevo.companion.facade.dji.m300.tools

import com.dalrevo.companion.facade.dji.m300.vehicle.asException
import com.dalrevo.dji.msdk4.facade.log
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.common.util.CommonCallbacks.CompletionCallbackWith
import dji.keysdk.callback.ActionCallback
import dji.keysdk.callback.SetCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2
import kotlin.reflect.KFunction3

/**
 * Adapter for converting DJI callback-based APIs to Kotlin coroutines.
 * 
 * This class provides safe wrappers around DJI's callback-based suspend functions
 * to prevent IllegalStateException crashes when callbacks are invoked multiple times
 * or after the coroutine has already been resumed.
 */
class DjiToFutureAdapter {
    companion object {
        /**
         * Creates a safe suspend coroutine wrapper for callbacks that can be invoked multiple times.
         * Makes callbacks idempotent by ignoring calls after the coroutine has already been resumed.
         * 
         * @param block Receives the guarded continuation to be resumed from a DJI callback
         * @return The result of the callback
         */
        private suspend fun <T> suspendCoroutineSafely(
            block: (continuation: Continuation<T>) -> Unit
        ): T {
            // The standard suspendCoroutine suspends until resumeWith is called. The wrapper
            // delegates everything else, such as the context, to the real continuation and
            // overrides only resumeWith.
            return kotlin.coroutines.suspendCoroutine { continuation ->
                block(
                    object : Continuation<T> by continuation {
                        // The standard continuation throws IllegalStateException when it is
                        // resumed a second time. Catching that exception here keeps a repeated DJI
                        // callback from crashing the thread the callback runs on.
                        override fun resumeWith(result: Result<T>) {
                            try {
                                // Continuation API does not allow to check if it has already been resumed,
                                // so if onResult has already been called once before, then the callback
                                // will be ignored.
                                // Otherwise, the callback will pass the actual result.
                                continuation.resumeWith(result)
                            } catch (e: IllegalStateException) {
                                // The first result already delivered stays in effect. This later
                                // result is only logged at warn level together with the exception,
                                // and the caller never sees it.
                                log.atWarn()
                                    .addKeyValue("result", result)
                                    .setCause(e)
                                    .log("The callback has been ignored as the coroutine is already resumed.")
                            }
                        }
                    }
                )
            }
        }

        /**
         * Wraps a keysdk action that takes one argument plus an ActionCallback. For example, if
         * DJI calls onSuccess and later onFailure, the caller gets Unit and the failure is only
         * logged.
         */
        suspend fun <T> suspendCoroutine(
            f: (T, ActionCallback) -> Unit,
            p0: T
        ) = suspendCoroutineSafely<Unit> { continuation ->
            f(
                p0,
                object : ActionCallback {
                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }

                    override fun onFailure(error: DJIError) {
                        continuation.resumeWithException(error.asException())
                    }
                }
            )
        }

        /**
         * Same pattern as the ActionCallback overload, but for calls that take two leading
         * arguments and a SetCallback. The result is Unit on success, and failure is thrown as the
         * converted DJIError.
         */
        suspend fun <T1, T2> suspendCoroutine(
            f: (T1, T2, SetCallback) -> Unit,
            p0: T1,
            p1: T2
        ) = suspendCoroutineSafely<Unit> { continuation ->
            f(
                p0,
                p1,
                object : SetCallback {
                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }

                    override fun onFailure(error: DJIError) {
                        continuation.resumeWithException(error.asException())
                    }
                }
            )
        }

        /**
         * Wraps a no-argument call whose CompletionCallback reports a null error for success. Any
         * non-null error, whose type is bounded by DJIError, is thrown through asException.
         */
        suspend fun <T> suspendCoroutine(
            f: KFunction1<CompletionCallback<T>, Unit>
        ) where T : DJIError = suspendCoroutineSafely<Unit> { continuation ->
            f(
                object : CompletionCallback<T> {
                    override fun onResult(error: T?) {
                        if (error != null) {
                            continuation.resumeWithException(error.asException())
                        } else {
                            continuation.resume(Unit)
                        }
                    }
                }
            )
        }

        /**
         * The DJI function takes the callback in the middle position, so the arguments are
         * forwarded as p0, then the callback, then the array p1 last.
         */
        suspend fun <T, T1> suspendCoroutine(
            f: KFunction3<T, ActionCallback, Array<T1>, Unit>,
            p0: T,
            p1: Array<T1>
        ) = suspendCoroutineSafely<Unit> { continuation ->
            f(
                p0,
                object : ActionCallback {
                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }

                    override fun onFailure(error: DJIError) {
                        continuation.resumeWithException(error.asException())
                    }
                },
                p1
            )
        }

        /**
         * Here the function reference is the last parameter, after p0 and p1, unlike the
         * ActionCallback and SetCallback overloads where it comes first. A null error from
         * onResult resumes with Unit, and a non-null error is thrown.
         */
        suspend fun <T1, T2> suspendCoroutine(
            p0: T1,
            p1: T2,
            f: KFunction3<T1, T2, CompletionCallback<DJIError>, Unit>
        ) = suspendCoroutineSafely<Unit> { continuation ->
            f(
                p0,
                p1,
                object : CompletionCallback<DJIError> {
                    override fun onResult(error: DJIError?) {
                        if (error != null) {
                            continuation.resumeWithException(error.asException())
                        } else {
                            continuation.resume(Unit)
                        }
                    }
                }
            )
        }

        /**
         * One-argument variant of the CompletionCallback wrapper, with the error type T2 limited
         * to DJIError subtypes. The parameter order matches the two-argument variant: the argument
         * first, the function reference last.
         */
        suspend fun <T1, T2 : DJIError> suspendCoroutine(
            p0: T1,
            f: KFunction2<T1, CompletionCallback<T2>, Unit>
        ) = suspendCoroutineSafely<Unit> { continuation ->
            f(
                p0,
                object : CompletionCallback<T2> {
                    override fun onResult(error: T2?) {
                        if (error != null) {
                            continuation.resumeWithException(error.asException())
                        } else {
                            continuation.resume(Unit)
                        }
                    }
                }
            )
        }

        /**
         * Unlike the overloads above, this one returns the value that DJI passes to onSuccess,
         * typed as R. onFailure throws the converted DJIError instead.
         */
        suspend fun <R> suspendCoroutineWithResult(
            f: KFunction1<CompletionCallbackWith<R>, Unit>
        ) = suspendCoroutineSafely<R> { continuation ->
            f(
                object : CompletionCallbackWith<R> {
                    override fun onSuccess(value: R) {
                        continuation.resume(value)
                    }

                    override fun onFailure(error: DJIError) {
                        continuation.resumeWithException(error.asException())
                    }
                }
            )
        }

        /**
         * Same value-returning behaviour as the no-argument version, with p passed as the single
         * leading argument before the CompletionCallbackWith.
         */
        suspend fun <T, R> suspendCoroutineWithResult(
            p: T,
            f: KFunction2<T, CompletionCallbackWith<R>, Unit>
        ) = suspendCoroutineSafely<R> { continuation ->
            f(
                p,
                object : CompletionCallbackWith<R> {
                    override fun onSuccess(value: R) {
                        continuation.resume(value)
                    }

                    override fun onFailure(error: DJIError) {
                        continuation.resumeWithException(error.asException())
                    }
                }
            )
        }
    }
}
