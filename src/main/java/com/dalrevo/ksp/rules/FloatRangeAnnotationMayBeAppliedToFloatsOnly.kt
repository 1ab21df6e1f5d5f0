/*
 * Reports a property annotated with the float range annotation when its resolved type is neither
 * Float nor Double. It uses the same check and message as the configurable annotation rule does
 * for float ranges.
 */
package com.dalrevo.ksp.rules

import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.symbol.KSPropertyDeclaration
import com.dalrevo.ksp.MemberVisitor
import com.dalrevo.ksp.Names
import com.dalrevo.ksp.isAnnotationPresent

class FloatRangeAnnotationMayBeAppliedToFloatsOnly(private val logger: KSPLogger, private val names: Names) : MemberVisitor() {
    override fun defaultHandler(node: KSNode, data: Unit) {
        if (node is KSPropertyDeclaration && node.isAnnotationPresent(names.floatRange) && !names.floatingPointTypes.contains(node.type.resolve().declaration.qualifiedName))
            logger.error("@${names.floatRange.getShortName()} is applicable for floating point properties only.", node)
    }
}
