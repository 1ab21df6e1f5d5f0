/*
 * Declares an empty class whose name labels the logger used for uncaught coroutine exceptions.
 */
package ucs.vsm.sdk.utils

internal class UnhandledCoroutineExceptions
