/*
 * Declares an internal class with no members, state or behavior.
 */
package com.selsadex.kotlin

internal class UnhandledCoroutineExceptions
