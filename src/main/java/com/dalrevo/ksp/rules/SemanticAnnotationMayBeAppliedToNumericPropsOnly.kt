/*
 * Reports a KSP error when a property carrying the names.semantic annotation has a declared type
 * whose resolved qualified name is not in names.numeric. Nodes that are not properties, and
 * properties without that annotation, are ignored.
 */
package com.dalrevo.ksp.rules

import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.symbol.KSPropertyDeclaration
import com.dalrevo.ksp.MemberVisitor
import com.dalrevo.ksp.Names
import com.dalrevo.ksp.isAnnotationPresent

internal class SemanticAnnotationMayBeAppliedToNumericPropsOnly(
    private val logger: KSPLogger,
    private val names: Names,
) : MemberVisitor() {
    override fun defaultHandler(node: KSNode, data: Unit) {
        if (node !is KSPropertyDeclaration) return
        if (node.isAnnotationPresent(names.semantic)) {
            // The check compares the declaration the type resolves to, not the type as written in
            // source.
            val typeName = node.type
                .resolve()
                .declaration
                .qualifiedName

            if (typeName !in names.numeric) {
                logger.error("@${names.semantic.getShortName()} is applicable for numeric properties only.", node)
            }
        }
    }
}
