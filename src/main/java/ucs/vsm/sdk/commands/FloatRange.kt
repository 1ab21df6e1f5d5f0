package ucs.vsm.sdk.commands

/**
 * RUNTIME retention is needed so the bounds can be read reflectively.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class FloatRange(val min:Float, val max:Float)
