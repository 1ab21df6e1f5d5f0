/*
 * Reports any property that carries the given annotation when its resolved type is not among the
 * allowed names, using a message supplied by the caller.
 */
package com.dalrevo.ksp.rules

import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.symbol.KSName
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.symbol.KSPropertyDeclaration
import com.dalrevo.ksp.MemberVisitor
import com.dalrevo.ksp.isAnnotationPresent
import kotlin.sequences.Sequence

class AnnotationMayBeAppliedOnlyForPropertyWithTypes(
    private val logger: KSPLogger, private val annotation: KSName, private val validTypes: Sequence<KSName>, private val error: String
) : MemberVisitor() {
    override fun defaultHandler(node: KSNode, data: Unit) {
        // The type is resolved only for annotated properties. A nullable Float? still passes,
        // because its declaration is Float.
        if (node is KSPropertyDeclaration && node.isAnnotationPresent(annotation) && !validTypes.contains(node.type.resolve().declaration.qualifiedName))
            logger.error(error, node)
    }
}
