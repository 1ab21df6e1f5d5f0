/*
 * Describes a command parameter: its value type, an optional default and, for numbers, an optional
 * semantic and bounds. Every concrete definition extends BaseImpl, which holds the default. The
 * numeric kinds go through Numeric, which adds the semantic, minimum and maximum for the matching
 * Kotlin number type.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic

sealed interface CommandParameterDefinition {

    /**
     * Semantic and both bounds are nullable and are passed through unchanged from the subclass
     * constructors.
     */
    sealed class Numeric<T : Any>(
        val semantic: NumericSemantic?,
        val minValue: T?,
        val maxValue: T?,
        defaultValue: T?
    ) : BaseImpl<T>(defaultValue)

    /**
     * Sealed, so the set of parameter kinds is fixed to those declared inside this interface.
     */
    sealed class BaseImpl<T>(val defaultValue: T?) : CommandParameterDefinition

    // The default value type here is kotlin.Int, not the nested Int definition
    class Enum(
        val descriptionByValue: Map<kotlin.Int, kotlin.String>,
        defaultValue: kotlin.Int? = null
    ) : BaseImpl<kotlin.Int>(defaultValue)

    class String(defaultValue: kotlin.String? = null) : BaseImpl<kotlin.String>(defaultValue)

    /**
     * Unlike in Float and Double, semantic has no default here, so callers must pass it, even if
     * only as null.
     */
    class Int(
        semantic: NumericSemantic?,
        minValue: kotlin.Int? = null,
        maxValue: kotlin.Int? = null,
        defaultValue: kotlin.Int? = null
    ) : Numeric<kotlin.Int>(
        semantic,
        minValue,
        maxValue,
        defaultValue
    )

    class Float(
        semantic: NumericSemantic? = null,
        minValue: kotlin.Float? = null,
        maxValue: kotlin.Float? = null,
        defaultValue: kotlin.Float? = null
    ) : Numeric<kotlin.Float>(
        semantic,
        minValue,
        maxValue,
        defaultValue
    )

    class Double(
        semantic: NumericSemantic? = null,
        minValue: kotlin.Double? = null,
        maxValue: kotlin.Double? = null,
        defaultValue: kotlin.Double? = null
    ) : Numeric<kotlin.Double>(
        semantic,
        minValue,
        maxValue,
        defaultValue
    )

    class Boolean(defaultValue: kotlin.Boolean? = null) : BaseImpl<kotlin.Boolean>(defaultValue)

    class ByteArray(defaultValue: kotlin.ByteArray? = null) : BaseImpl<kotlin.ByteArray>(defaultValue)

}
