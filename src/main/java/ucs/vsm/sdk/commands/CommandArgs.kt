/*
 * Empty marker interface implemented by command argument types such as CameraTriggerArgs.
 */
package ucs.vsm.sdk.commands

interface CommandArgs
