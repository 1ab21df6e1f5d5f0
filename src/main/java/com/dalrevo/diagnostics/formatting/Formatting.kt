/*
 * Formats strings with String.format after passing each argument through a formatter chosen by the
 * argument's class, falling back to a replaceable default. Formatters registered by class and the
 * default are module-wide state that every formatString call reads. jsonFormatter is a ready-made
 * formatter that can serve as that default.
 */
package com.dalrevo.diagnostics.formatting

import com.google.gson.GsonBuilder
import com.google.gson.internal.Primitives

import java.util.Locale

val jsonFormatter by lazy {
    AnyFormatter {
        // Primitives and their boxed wrappers pass through unchanged, so numeric specifiers such
        // as %d still match them; any other object becomes a JSON string with null fields
        // included.
        if (!Primitives.isPrimitive(it.javaClass) && !Primitives.isWrapperType(it.javaClass))
            GsonBuilder().serializeNulls().create().toJson(it)
        else it
    }
}

private val formatterByType = mutableMapOf<Class<*>, AnyFormatter>()

private var defaultFormatter: AnyFormatter = AnyFormatter { it }

fun setDefaultFormatter(f: AnyFormatter) {
    defaultFormatter = f
}

fun formatArgs(args: Array<out Any?>): Array<Any?> =
    args.map {
        if (it == null) {
            // Lookup is by exact runtime class, so a subclass of a registered type goes to the
            // default; a registered formatter that returns null also falls through to the default
            // because of the elvis operator.
            null
        } else formatterByType[it::class.java]?.transform(it) ?: defaultFormatter.transform(it)
    }.toTypedArray()

fun formatString(s: String, vararg args: Any?): String =
    formatString(null, s, *args)

fun formatString(locale: Locale?, s: String, vararg args: Any?): String =
    String.format(locale, s, *formatArgs(args))

fun <T> defineFormatter(type: Class<T>, formatter: TypeFormatter<T>) {
    // The unchecked cast holds because formatArgs only picks this entry for values whose class is
    // exactly type.
    @Suppress("UNCHECKED_CAST")
    formatterByType[type] = AnyFormatter { formatter.toString2(it as T) }
}

fun defineFormatter(formatter: AnyFormatter, vararg type: Class<*>) {
    for (t in type)
        formatterByType[t] = formatter
}
