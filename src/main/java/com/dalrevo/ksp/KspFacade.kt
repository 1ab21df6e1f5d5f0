package com.dalrevo.ksp

import com.google.devtools.ksp.getAllSuperTypes
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSAnnotation
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSName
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
