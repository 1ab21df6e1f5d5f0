/*
 * Exception whose only constructor requires a non-null message string.
 */
package ucs.vsm.sdk.vsm.facade

class UcsVsmException(message: String) : Exception(message)
