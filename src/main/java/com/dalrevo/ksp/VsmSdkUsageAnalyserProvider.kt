/*
 * KSP calls this entry point to build the analyser, passing it only the environment's logger for
 * reporting errors.
 */
package com.dalrevo.ksp

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider

class VsmSdkUsageAnalyserProvider : SymbolProcessorProvider {
    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor =
        VsmSdkUsageAnalyser(environment.logger)
}
