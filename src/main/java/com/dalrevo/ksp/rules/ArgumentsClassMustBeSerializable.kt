/*
 * Flags concrete classes that inherit the command-argument type anywhere in their supertypes but
 * lack the serialization annotation.
 */
package com.dalrevo.ksp.rules

import com.google.devtools.ksp.isAbstract
import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSNode
import com.dalrevo.ksp.MemberVisitor
import com.dalrevo.ksp.Names
import com.dalrevo.ksp.isAnnotationPresent
import com.dalrevo.ksp.isInstanceOf

class ArgumentsClassMustBeSerializable(private val logger: KSPLogger, private val names: Names) : MemberVisitor() {
    override fun defaultHandler(node: KSNode, data: Unit) {
        // Non-abstract commandArguments types other than UploadArgs must be serializable
        if (node is KSClassDeclaration && node.isInstanceOf(names.commandArguments) && node.qualifiedName != names.uploadMissionArgs && !node.isAbstract() && !node.isAnnotationPresent(names.serializable))
            logger.error("'$node' must be annotated with 'kotlinx.serialization.Serializable' as a command argument class.", node)
    }
}
