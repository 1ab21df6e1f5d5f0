/*
 * Runs a real influxd process as an HTTP metrics endpoint for tests. Construction picks a free
 * loopback HTTP port and writes a configuration that keeps all storage in a new temporary
 * directory, with reporting, monitoring and continuous queries off. It then starts the process
 * with its output going to a log file in that directory, and blocks until /ping answers 204. close
 * destroys the process, waits for it to end and deletes the directory.
 */
package com.dalrevo.companion.ui.screen.menu

import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files

/**
 * An InfluxDB server (Debian's `influxd`) on free loopback ports with a temporary configuration and
 * data directory: the endpoint that online metrics are sent to.
 */
class LocalInfluxDb : AutoCloseable {
    private val directory: File = Files.createTempDirectory("influxdb").toFile()
    private val httpPort = freeLoopbackPort()
    private val process: Process

    val endpoint = "http://127.0.0.1:$httpPort"

    init {
        val config = File(directory, "influxdb.conf")
        config.writeText(
            """
            reporting-disabled = true
            bind-address = "127.0.0.1:${freeLoopbackPort()}"
            [meta]
              dir = "${directory.path}/meta"
            [data]
              dir = "${directory.path}/data"
              wal-dir = "${directory.path}/wal"
            [http]
              enabled = true
              bind-address = "127.0.0.1:$httpPort"
              log-enabled = false
            [monitor]
              store-enabled = false
            [continuous_queries]
              enabled = false
            """.trimIndent()
        )
        // influxd must be on the PATH. Standard error joins standard output in influxd.log, which
        // awaitReady puts into its error if the process dies.
        process = ProcessBuilder("influxd", "-config", config.path)
            .redirectErrorStream(true)
            .redirectOutput(File(directory, "influxd.log"))
            .start()
        awaitReady()
    }

    fun createDatabase(name: String) {
        val query = URLEncoder.encode("CREATE DATABASE \"$name\"", "UTF-8")
        // The statement is URL-encoded into the query string of a POST; any status but 200 throws.
        check(post("/query?q=$query") == 200) { "Cannot create database '$name'." }
    }

    private fun awaitReady() {
        val end = System.currentTimeMillis() + 30_000
        // A refused or failed connection counts as not ready. Every 100 ms the loop checks that
        // the process is still alive and that the 30 s deadline has not passed.
        while (runCatching { get("/ping") }.getOrNull() != 204) {
            check(process.isAlive) { "influxd stopped: " + File(directory, "influxd.log").readText() }
            check(System.currentTimeMillis() < end) { "influxd did not start." }
            Thread.sleep(100)
        }
    }

    private fun get(path: String) = request(path, "GET")

    private fun post(path: String) = request(path, "POST")

    /**
     * Only the status code is read; no response body is fetched.
     */
    private fun request(path: String, method: String): Int {
        val connection = URL(endpoint + path).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = method
            connection.connectTimeout = 1_000
            connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
        directory.deleteRecursively()
    }

    companion object {
        /** A loopback port that nothing listens on at the moment of the call. */
        fun freeLoopbackPort(): Int =
            ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    }
}
