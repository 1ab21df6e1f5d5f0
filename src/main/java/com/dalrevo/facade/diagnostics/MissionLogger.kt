/*
 * Writes an AircraftMission to a new timestamp-named file in a directory and then trims that
 * directory to a size cap. initialize must set the directory before log is called. log hands
 * writeTo a callback that creates the file and opens a stream to it, and it keeps the created file
 * to return. It then deletes the oldest entries by last-modified time until the measured total is
 * at most 10 MB or only one entry is left.
 */
package com.dalrevo.facade.diagnostics

import com.dalrevo.facade.vehicle.route.AircraftMission
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

object MissionLogger {

    private const val FILE_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss.SSS"
    private const val MAX_FOLDER_SIZE_MB = 10

    /**
     * Unset until initialize runs, and reading an unset lateinit property throws.
     */
    private lateinit var nativeRoutesDirectory: File

    fun initialize(nativeRoutesDirectory: File) {
        this.nativeRoutesDirectory = nativeRoutesDirectory
    }

    /**
     * Converts bytes to megabytes, e.g. 5,242,880 / 1024 / 1024 = 5.0.
     */
    @Suppress("MagicNumber")
    private val File.sizeMb: Float
        get() = length() / 1024f / 1024

    private val File.folderSize: Float
        get() {
            // Recurses into subdirectories, and throws when this path cannot be listed as a
            // directory.
            val files = listFiles() ?: throw IllegalArgumentException("Directory '$this' doesn't exist.")

            return files
                .fold(0f) { size, file -> size + if (file.isFile) file.sizeMb else file.folderSize }
        }

    fun log(m: AircraftMission): File {
        // Assigned only inside the writeTo callback, when the output file is created.
        lateinit var destination: File
        m.writeTo {
            FileOutputStream(
                createMissionFile(nativeRoutesDirectory, it.fileExtension)
                    .also { destination = it }
            )
        }
        // Runs after the write, so the new file counts toward the cap.
        checkAndDeleteOldFiles(nativeRoutesDirectory)

        return destination
    }

    private fun createMissionFile(directory: File, fileExtension: String): File {
        directory.mkdirs()
        val dateFormat = SimpleDateFormat(FILE_DATE_FORMAT, Locale.US)
            .also { it.timeZone = TimeZone.getDefault() }

        // The name is the formatted timestamp followed directly by fileExtension.
        return File(directory, "%s$fileExtension".format(dateFormat.format(Date())))
    }

    // Deletes the oldest files until the folder fits into maxSizeMb.
    private fun checkAndDeleteOldFiles(
        directory: File,
        maxSizeMb: Int = MAX_FOLDER_SIZE_MB
    ) {

        val files = requireNotNull(directory.listFiles())
        // With zero or one entry, nothing is measured or deleted.
        if (files.size > 1) {
            var currentFolderSize = directory.folderSize
            if (currentFolderSize > maxSizeMb) {
                val filesSortedByDate = LinkedList(directory.listFiles()!!.toList())

                while (currentFolderSize > maxSizeMb && filesSortedByDate.size > 1) {
                    var oldestFile: File? = null
                    var oldestFileDate = Long.MAX_VALUE
                    // A linear scan keeps the entry with the smallest lastModified, and on a tie
                    // the first one found wins.
                    for (file in filesSortedByDate) {
                        if (file.lastModified() < oldestFileDate) {
                            oldestFileDate = file.lastModified()
                            oldestFile = file
                        }
                    }

                    if (oldestFile != null) {
                        // Tracked size is reduced instead of re-measured; the loop stops once one
                        // file remains.
                        currentFolderSize -= oldestFile.sizeMb
                        oldestFile.delete()
                        filesSortedByDate.remove(oldestFile)
                    } else {
                        break
                    }
                }
            }
        }
    }
}
