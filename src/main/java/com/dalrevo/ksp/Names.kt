/*
 * Resolves the fixed qualified names the rules compare against declarations and annotations, once
 * per processing round, and groups the primitive type names into sequences by kind.
 */
package com.dalrevo.ksp

import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.symbol.KSName
import kotlin.sequences.sequenceOf

class Names(resolver: Resolver) {
    val commandArguments: KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.CommandArgs")
    val compositeCommandArguments: KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.CompositeCommandArgs")
    /**
     * This is only a bare name. Rules compare it with a property's simple name, not with a
     * resolved type.
     */
    val subcommands: KSName = resolver.getKSNameFromString("subcommands")
    val serializable: KSName = resolver.getKSNameFromString("kotlinx.serialization.Serializable")
    val int: KSName = resolver.getKSNameFromString("kotlin.Int")
    val float: KSName = resolver.getKSNameFromString("kotlin.Float")
    val double: KSName = resolver.getKSNameFromString("kotlin.Double")
    val boolean: KSName = resolver.getKSNameFromString("kotlin.Boolean")
    val string: KSName = resolver.getKSNameFromString("kotlin.String")
    val byteArray: KSName = resolver.getKSNameFromString("kotlin.ByteArray")
    val floatRange : KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.FloatRange")
    val intRange : KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.IntRange")
    val semantic : KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.Semantic")
    val uploadMissionArgs : KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.UploadArgs")
    val name : KSName = resolver.getKSNameFromString("ucs.vsm.sdk.commands.Name")
    /**
     * Each sequence is built over a fixed array, so rules can call contains on it repeatedly.
     */
    val floatingPointTypes = sequenceOf(float, double)
    val intTypes = sequenceOf(int)
    /**
     * Holds float, double and int, in that order.
     */
    val numeric = floatingPointTypes + int
}
