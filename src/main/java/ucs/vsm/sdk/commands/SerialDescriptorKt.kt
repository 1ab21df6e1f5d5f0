/*
 * Turns a serializable class's descriptor into a map from parameter name to
 * CommandParameterDefinition. Each element's kind and serial name choose the definition, and
 * Semantic, range and default annotations read through getElementAnnotations fill in the numeric
 * details. Name annotations override element names in both the parameter keys and the enum item
 * labels.
 */
@file:JvmName("SerialDescriptorKt")

package ucs.vsm.sdk.commands

import kotlin.collections.firstOrNull
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.elementNames

fun SerialDescriptor.buildCommandParameterDefinitions(ignoreProps: List<String> = emptyList())
    : Map<String, CommandParameterDefinition> {
    // Filtering compares raw element names, so ignoreProps must hold property names rather than
    // Name overrides; if two elements resolve to the same name, associate keeps the last one.
    val paramIndices = elementNames
        .filterNot { ignoreProps.contains(it) }
        .associate { cmdName ->
            val index = getElementIndex(cmdName)
            val name = resolveElementName(index)

            val kind = getElementDescriptor(index).kind
            val isEnum = kind == SerialKind.ENUM

            val parameterType: CommandParameterDefinition
            if (isEnum) {
                // Keys are ordinals and values are resolved entry names, so RemoteIdIdentifierType
                // maps 0 to None through 4 to SpecificSessionId unless a Name renames an entry; an
                // enum with no entries calls sequence(0, -1), which yields an empty map.
                val items = sequence(0, getElementDescriptor(index).elementsCount - 1).associateWith {
                    getElementDescriptor(index).resolveElementName(it)
                }
                parameterType = CommandParameterDefinition.Enum(items)
            } else {
                // Semantic is read once here and used only by the three numeric branches.
                val valueSemantic = getElementAnnotations(index).filterIsInstance<Semantic>().firstOrNull()

                // Nullable descriptors have a serial name ending in a question mark, so both
                // spellings are matched. Missing annotations leave min, max and default null, and
                // any other type, including a nullable ByteArray, throws.
                parameterType = when (val typeName = getElementDescriptor(index).serialName) {
                    "kotlin.Int", "kotlin.Int?" -> {
                        val intRange = getElementAnnotations(index).filterIsInstance<IntRange>().firstOrNull()
                        val defaultValueAnno = getElementAnnotations(index).filterIsInstance<IntDefault>().firstOrNull()
                        CommandParameterDefinition.Int(
                            semantic = valueSemantic?.value,
                            minValue = intRange?.min,
                            maxValue = intRange?.max,
                            defaultValue = defaultValueAnno?.value)
                    }
                    "kotlin.Float", "kotlin.Float?" -> {
                        val floatRange = getElementAnnotations(index).filterIsInstance<FloatRange>().firstOrNull()
                        val defaultValueAnno = getElementAnnotations(index).filterIsInstance<FloatDefault>().firstOrNull()
                        CommandParameterDefinition.Float(
                            semantic = valueSemantic?.value,
                            minValue = floatRange?.min,
                            maxValue = floatRange?.max,
                            defaultValue = defaultValueAnno?.value)
                    }
                    "kotlin.Double", "kotlin.Double?" -> {
                        val doubleRange = getElementAnnotations(index).filterIsInstance<DoubleRange>().firstOrNull()
                        val defaultValueAnno = getElementAnnotations(index).filterIsInstance<DoubleDefault>().firstOrNull()
                        CommandParameterDefinition.Double(
                            semantic = valueSemantic?.value,
                            minValue = doubleRange?.min,
                            maxValue = doubleRange?.max,
                            defaultValue = defaultValueAnno?.value)
                    }
                    "kotlin.Boolean", "kotlin.Boolean?" -> CommandParameterDefinition.Boolean()
                    "kotlin.String", "kotlin.String?" -> CommandParameterDefinition.String()
                    "kotlin.ByteArray" -> CommandParameterDefinition.ByteArray()
                    else -> throw IllegalArgumentException("Not supported type '${typeName}' is used for argument '$name'.")
                }
            }

            name to parameterType
        }

    return paramIndices
}

/**
 * Shared by parameter keys and enum labels, so both honour Name the same way.
 */
fun SerialDescriptor.resolveElementName(elementIndex: Int)
        = getElementAnnotations(elementIndex).filterIsInstance<Name>().firstOrNull()?.name ?: getElementName(elementIndex)

/**
 * Uses the same rule at class level, falling back to toShortName of the serial name.
 */
fun SerialDescriptor.resolveName()
        = annotations.filterIsInstance<Name>().firstOrNull()?.name ?: toShortName(serialName)

// Lazily yields the integers from [from] to [to], both inclusive.
private fun sequence(from: Int, to: Int): Sequence<Int> = kotlin.sequences.sequence {
    for (i in from..to) {
        yield(i)
    }
}
