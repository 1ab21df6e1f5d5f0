package com.dalrevo.ksp

import com.google.devtools.ksp.getAllSuperTypes
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSAnnotation
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSFunctionDeclaration
import com.google.devtools.ksp.symbol.KSName
import com.google.devtools.ksp.symbol.KSPropertyDeclaration
import com.google.devtools.ksp.symbol.KSTypeReference
import com.google.devtools.ksp.visitor.KSTopDownVisitor
import kotlin.sequences.Sequence

/**
 * Simple names are compared first, so only annotations with a matching short name get resolved;
 * the qualified name check then rejects same-named annotations from other packages.
 */
fun KSAnnotated.isAnnotationPresent(name: KSName) : Boolean = annotations.any { (it.shortName.getShortName() == name.getShortName()) && (it.annotationType.resolve().declaration.qualifiedName == name) }

fun Sequence<KSAnnotation>.firstOrNull(name: KSName) = find { (it.shortName.getShortName() == name.getShortName()) && (it.annotationType.resolve().declaration.qualifiedName == name) }

/**
 * Qualified names are compared as strings, and a supertype with no qualified name never matches.
 */
fun KSClassDeclaration.isInstanceOf(name: KSName): Boolean = getAllSuperTypes().any { it.declaration.qualifiedName?.asString() == name.asString() }

fun KSClassDeclaration.hasProperty(shortName: String): Boolean = getAllProperties().any { it.simpleName.getShortName() == shortName }

/**
 * Walks files, classes and the properties they declare, which is all the rules look at, and no
 * function, accessor or inside of a type reference: a property's type is resolved only by a rule
 * that needs it, since inferring every type means analysing every body, and KSP2 fails on the
 * inside of some inferred types (an intersection type such as that of `if (c) "text" else 1`).
 */
abstract class MemberVisitor : KSTopDownVisitor<Unit, Unit>() {
    override fun visitFunctionDeclaration(function: KSFunctionDeclaration, data: Unit) = Unit

    override fun visitPropertyDeclaration(property: KSPropertyDeclaration, data: Unit) {
        visitDeclaration(property, data)
        defaultHandler(property, data)
    }

    override fun visitTypeReference(typeReference: KSTypeReference, data: Unit) = defaultHandler(typeReference, data)
}
