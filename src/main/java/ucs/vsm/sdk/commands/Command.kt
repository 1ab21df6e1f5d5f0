/*
 * Describes a named command and its parameter definitions, mapped by string key.
 */
package ucs.vsm.sdk.commands

interface Command : IdentifiedByName {
    val argumentDefinitionByName: Map<String, CommandParameterDefinition>
}
