/*
 * Checks each property declared directly in a command-argument class. A property fails when its
 * resolved type is neither an enum nor one of the supported names, and the error lists the
 * accepted types.
 */
package com.dalrevo.ksp.rules

import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.symbol.ClassKind
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSName
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.symbol.KSPropertyDeclaration
import com.dalrevo.ksp.MemberVisitor
import com.dalrevo.ksp.Names
import com.dalrevo.ksp.isInstanceOf
import kotlin.sequences.Sequence

class CommandArgPropTypesAreValid(
    private val logger: KSPLogger, private val names: Names, private val supportedTypes: Sequence<KSName>
): MemberVisitor() {
    override fun defaultHandler(node: KSNode, data: Unit) {
        if (node is KSPropertyDeclaration) {
            // Property declared inside of an argument class or composite argument class but not subcommand property
            if (isCommandArgumentClass(node.parentDeclaration) && (!isCompositeCommandArgumentClass(node.parentDeclaration) || node.simpleName != names.subcommands)) {
                // Only the outer type's declaration is checked. So List<Int> is rejected as
                // kotlin.collections.List, and Int? is accepted as kotlin.Int.
                val type = node.type.resolve()
                // A type parameter or alias is not a class declaration. The safe cast then yields
                // null, and the type falls through to the supported-name check.
                if (((type.declaration as? KSClassDeclaration)?.classKind != ClassKind.ENUM_CLASS) && !supportedTypes.contains(type.declaration.qualifiedName)) {
                    // Falls back to the simple name when the type has no qualified name.
                    val name = type.declaration.qualifiedName?.asString() ?: type.declaration.simpleName.asString()
                    logger.error(
                        "'$name' is not supported for command argument class properties. Supported types are: enumerations, ${
                            supportedTypes.map { "'${it.asString()}'" }.joinToString(", ")
                        }.", node
                    )
                }
            }
        }
    }

    /**
     * The composite base class itself is excluded, so its own properties are not checked.
     */
    private fun isCommandArgumentClass(node: KSNode?) = node is KSClassDeclaration && node.isInstanceOf(names.commandArguments) && node.qualifiedName != names.compositeCommandArguments

    private fun isCompositeCommandArgumentClass(node: KSNode?) = node is KSClassDeclaration && node.isInstanceOf(names.compositeCommandArguments)
}
