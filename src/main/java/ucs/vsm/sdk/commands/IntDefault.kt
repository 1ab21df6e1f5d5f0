package ucs.vsm.sdk.commands

/**
 * Default for an Int property, kept at runtime for reflective lookup.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class IntDefault(val value:Int)
