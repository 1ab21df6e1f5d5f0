/*
 * Interface for anything that exposes a String name.
 */
package ucs.vsm.sdk.commands

interface IdentifiedByName {
    val name:String
}
