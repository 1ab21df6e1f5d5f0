/*
 * Wraps varargs or lists in CommandList, which rejects duplicate trimmed names on construction.
 */
@file:JvmName("CommandListKt")

package ucs.vsm.sdk.commands

fun <T : IdentifiedByName> listOf(vararg cmd: T) = CommandList(kotlin.collections.listOf(*cmd))

fun <T : IdentifiedByName> List<T>.asCommandList() = CommandList(this)
