package ucs.vsm.sdk.commands

/**
 * RUNTIME retention lets reflection read this default from the property.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class FloatDefault(val value:Float)
