/*
 * Resolves a dependency from the global Koin container by its reified type.
 */
package com.selsadex.koin

import org.koin.java.KoinJavaComponent

inline fun <reified T: Any> get(): T = KoinJavaComponent.get(T::class.java)
