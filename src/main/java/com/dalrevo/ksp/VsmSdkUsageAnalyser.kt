/*
 * Runs each KSP round as a pure checker that generates no code. It builds the names and the list
 * of rule visitors, sends every rule over every source file, and lets each rule report findings
 * through the shared logger. All rules share one Names instance, so every lookup is resolved
 * against the same round's resolver.
 */
package com.dalrevo.ksp

import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.symbol.KSAnnotated
import com.dalrevo.ksp.rules.AnnotationMayBeAppliedOnlyForPropertyWithTypes
import com.dalrevo.ksp.rules.ArgumentsClassMustBeSerializable
import com.dalrevo.ksp.rules.CommandArgPropTypesAreValid
import com.dalrevo.ksp.rules.PropertiesMustHaveUniqueNames
import kotlin.sequences.sequenceOf

class VsmSdkUsageAnalyser (private val logger: KSPLogger): SymbolProcessor {
    override fun process(resolver: Resolver): List<KSAnnotated> {
        // This is built inside process because the names come from the resolver that this round
        // supplies.
        val names = Names(resolver)
        val rules = listOf(
            ArgumentsClassMustBeSerializable(logger, names),
            CommandArgPropTypesAreValid(logger, names, sequenceOf(names.int, names.float, names.double, names.boolean, names.string, names.byteArray)),
            AnnotationMayBeAppliedOnlyForPropertyWithTypes(logger, names.semantic, names.numeric, "@${names.semantic.getShortName()} is applicable for numeric properties only."),
            AnnotationMayBeAppliedOnlyForPropertyWithTypes(logger, names.floatRange, names.floatingPointTypes, "@${names.floatRange.getShortName()} is applicable for floating point properties only."),
            AnnotationMayBeAppliedOnlyForPropertyWithTypes(logger, names.intRange, names.intTypes, "@${names.intRange.getShortName()} is applicable for integer properties only."),
            PropertiesMustHaveUniqueNames(logger, names),
        )
        resolver.getAllFiles().forEach { file ->
            try {
                rules.forEach {
                    file.accept(it, Unit)
                }
            }
            // A failed cast stops checking the rest of this file
            catch (_: ClassCastException) {
            }
        }
        // No symbol is deferred to a later round, and problems surface only as logger errors.
        return emptyList()
    }
}
