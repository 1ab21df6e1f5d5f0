package ucs.vsm.sdk.commands

/**
 * Inside this package this name shadows kotlin.ranges.IntRange from the default imports.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class IntRange(val min:Int, val max:Int)
