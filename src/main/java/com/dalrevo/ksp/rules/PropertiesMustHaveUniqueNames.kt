/*
 * Reports a KSP error when a property carrying the names.name annotation gives a name that its
 * enclosing class already has as a property. The handler skips nodes that are not properties,
 * reads the annotation's "name" argument as a String, climbs parent links to the nearest class
 * declaration, and asks hasProperty about that class.
 */
package com.dalrevo.ksp.rules

import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.symbol.KSPropertyDeclaration
import com.dalrevo.ksp.MemberVisitor
import com.dalrevo.ksp.Names
import com.dalrevo.ksp.firstOrNull
import com.dalrevo.ksp.hasProperty

internal class PropertiesMustHaveUniqueNames(
    private val logger: KSPLogger,
    private val names: Names,
) : MemberVisitor() {
    override fun defaultHandler(node: KSNode, data: Unit) {
        if (node !is KSPropertyDeclaration) {
            return
        }
        val annotation = node.annotations.firstOrNull(names.name) ?: return
        val argument = annotation.arguments.first { it.name?.getShortName() == "name" }
        val name = argument.value as String

        var parent = node.parent
        // The loop stops at the first class declaration or at the root; if no class encloses the
        // property, nothing is checked.
        while (parent != null && parent !is KSClassDeclaration) {
            parent = parent.parent
        }

        if (parent != null && (parent as KSClassDeclaration).hasProperty(name)) {
            logger.error("Property '$name' already exists in the class.", node)
        }
    }
}
