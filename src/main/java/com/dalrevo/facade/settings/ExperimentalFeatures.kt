/*
 * Wraps a nullable feature set whose lookups rely on ExperimentalFeature's code-and-flag equality.
 */
package com.dalrevo.facade.settings

data class ExperimentalFeatures(val set: Set<ExperimentalFeature>?)
