package com.selsadex.kotlin

/**
 * Kind of a lazy value with weak reference. When you access it's value, it tries to get the reference and, if it's GCed, re-evaluate the initializer lambda.
 */
fun <T> lazyWeak(valueResolver: () -> T): LazyWeakRefDelegate<T> = LazyWeakRefDelegate(valueResolver)
