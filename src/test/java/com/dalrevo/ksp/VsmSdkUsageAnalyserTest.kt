/*
 * Checks the command-argument processor by running KSP2 as a separate JVM. runKsp writes each
 * source under one shared header into a temporary folder, and builds KSP2's classpath from the
 * jars next to the KSP API jar. It passes the processor's class location both as a library and as
 * the processor path, then returns the exit code together with the merged output. One test expects
 * exit 1 and one located error for each broken rule. The other expects exit 0 and no error lines
 * at all.
 */
package com.dalrevo.ksp

import java.io.File
import java.nio.file.Files
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Runs the processor the way the build does (KSP2's command-line entry point in its own JVM, the
 * processor found through its service registration in target/classes) over small sources: one
 * file per rule that breaks it, and one that keeps every rule.
 */
class VsmSdkUsageAnalyserTest {

    private val header = """
        package sample

        import com.dalrevo.vsm.telemetry.NumericSemantic
        import kotlinx.serialization.Serializable
        import ucs.vsm.sdk.commands.CommandArgs
        import ucs.vsm.sdk.commands.CompositeCommandArgs
        import ucs.vsm.sdk.commands.FailsafeAction
        import ucs.vsm.sdk.commands.FloatRange
        import ucs.vsm.sdk.commands.IntRange
        import ucs.vsm.sdk.commands.Name
        import ucs.vsm.sdk.commands.Semantic
    """.trimIndent()

    @Test
    fun reportsEachBrokenRule() {
        // Each file breaks exactly one rule. In NameTaken the @Name("speed") on velocity clashes
        // with the property speed.
        val (exit, output) = runKsp(
            "NotSerializable.kt" to "class NotSerializableArgs(val count: Int) : CommandArgs",
            "ListProperty.kt" to "@Serializable class ListArgs(val points: List<Int>) : CommandArgs",
            "SemanticOnString.kt" to "@Serializable class LabelArgs(@Semantic(NumericSemantic.Latitude) val label: String) : CommandArgs",
            "FloatRangeOnInt.kt" to "@Serializable class CountArgs(@FloatRange(0f, 1f) val count: Int) : CommandArgs",
            "IntRangeOnDouble.kt" to "@Serializable class RatioArgs(@IntRange(0, 1) val ratio: Double) : CommandArgs",
            "NameTaken.kt" to "@Serializable class SpeedArgs(@Name(\"speed\") val velocity: Float, val speed: Float) : CommandArgs",
        )
        // The output is the assertion message, so a failure shows everything KSP2 printed.
        assertEquals(output, 1, exit)
        listOf(
            "NotSerializable.kt:12: 'NotSerializableArgs' must be annotated with 'kotlinx.serialization.Serializable' as a command argument class.",
            "ListProperty.kt:12: 'kotlin.collections.List' is not supported for command argument class properties.",
            "SemanticOnString.kt:12: @Semantic is applicable for numeric properties only.",
            "FloatRangeOnInt.kt:12: @FloatRange is applicable for floating point properties only.",
            "IntRangeOnDouble.kt:12: @IntRange is applicable for integer properties only.",
            "NameTaken.kt:12: Property 'speed' already exists in the class.",
        ).forEach { assertTrue("missing: $it\n$output", it in output) }
    }

    /** Also holds an intersection-typed property and local, which KSP2 can't walk into. */
    @Test
    fun passesArgumentsThatKeepTheRules() {
        // The sources cover the accepted property types, nullability, combined annotations and a
        // composite argument class.
        val (exit, output) = runKsp(
            "Correct.kt" to """
                @Serializable
                class FlightArgs(
                    @Semantic(NumericSemantic.AltitudeRaw) @IntRange(0, 500) @Name("altitude_raw") val altitude: Int,
                    @FloatRange(0f, 15f) val speed: Float?,
                    @Semantic(NumericSemantic.Latitude) val latitude: Double,
                    val name: String,
                    val enabled: Boolean,
                    val payload: ByteArray,
                    val action: FailsafeAction,
                ) : CommandArgs

                @Serializable
                class RouteArgs(val name: String, override val subcommands: List<FlightArgs>) : CompositeCommandArgs<FlightArgs>

                class Helper(flag: Boolean) {
                    val reason = if (flag) "text" else 1

                    fun describe(code: Int): String {
                        val value = when (code) { 0 -> "none"; else -> code }
                        return value.toString()
                    }
                }
            """.trimIndent(),
        )
        assertEquals(output, 0, exit)
        // KSP2 prefixes error lines with "e: ", so no such line may appear.
        assertTrue(output, "e: " !in output)
    }

    /** Returns KSP2's exit code and output after processing [files] (name to body under [header]). */
    private fun runKsp(vararg files: Pair<String, String>): Pair<Int, String> {
        // The temporary folder is deleted in finally, whatever the run's outcome.
        val dir = Files.createTempDirectory("ksp").toFile()
        try {
            val sources = File(dir, "src").apply { mkdirs() }
            // The bodies are appended under the header with a newline between, which keeps the
            // line numbers of the expected errors fixed.
            files.forEach { (name, body) -> File(sources, name).writeText("$header\n$body\n") }
            val api = jarOf(com.google.devtools.ksp.processing.SymbolProcessor::class.java)
            // The API jar is expected in a repository layout of group/artifact/version/jar, so its
            // parent folder is named after the KSP version.
            val kspVersionDir = api.parentFile
            val kspGroupDir = kspVersionDir.parentFile.parentFile
            // The sibling artifacts are resolved under the same group and version, for example
            // group/symbol-processing-common-deps/<version>/symbol-processing-common-deps-<version>.jar.
            val runner = listOf("symbol-processing-aa-embeddable", "symbol-processing-common-deps")
                .map { File(kspGroupDir, "$it/${kspVersionDir.name}/$it-${kspVersionDir.name}.jar") } +
                listOf(api, jarOf(KotlinVersion::class.java), jarOf(kotlinx.coroutines.CoroutineScope::class.java))
            // This is the location holding the processor's own classes, which is also where its
            // service registration is found.
            val classes = jarOf(Names::class.java)
            val out = File(dir, "out")
            // The same Java that runs the test is used; TieredStopAtLevel=1 keeps the compiler at
            // its first tier, which shortens the start of a short run.
            val process = ProcessBuilder(
                File(System.getProperty("java.home"), "bin/java").path, "-XX:TieredStopAtLevel=1",
                "-cp", runner.joinToString(File.pathSeparator),
                "com.google.devtools.ksp.cmdline.KSPJvmMain",
                "-jvm-target=17", "-language-version=2.2", "-api-version=2.2", "-module-name=sample",
                "-project-base-dir=$dir", "-source-roots=$sources", "-output-base-dir=$out",
                "-caches-dir=$out/caches", "-class-output-dir=$out/classes", "-kotlin-output-dir=$out/kotlin",
                "-java-output-dir=$out/java", "-resource-output-dir=$out/resources",
                "-libraries=" + listOf(classes, jarOf(KotlinVersion::class.java), jarOf(Serializable::class.java))
                    .joinToString(File.pathSeparator),
                classes.path,
            ).redirectErrorStream(true).start()
            // The merged output is read to its end before waitFor, so a full pipe cannot block the
            // child process.
            val output = process.inputStream.bufferedReader().readText()
            return process.waitFor() to output
        } finally {
            dir.deleteRecursively()
        }
    }

    /**
     * This is the jar, or class folder, from which the given class was loaded.
     */
    private fun jarOf(type: Class<*>) = File(type.protectionDomain.codeSource.location.toURI())
}
