@file:JvmName("LogManagerKt")

package com.dalrevo.companion.diagnostics

import com.dalrevo.facade.Phrase

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import timber.log.Timber

const val LOG_ARCHIVE_NAME_TEMPLATE = "yyyy-MM-dd--HH-mm-ss"

/**
 * 20 * 1024 * 1024 = 20,971,520 bytes, measured on the compressed output.
 */
const val MAX_ARCHIVE_SIZE_BYTES = 20 * 1024 * 1024

@Throws(IOException::class)
fun zipFiles(vararg filesToArchive: File): ByteArray {
    val bos = ByteArrayOutputStream()

    // Returns before any zip header is written, so having no regular files anywhere gives an empty
    // array.
    if (containsFiles(filesToArchive).not()) {
        Timber.i("There is no files to archive. Returning empty byte array.")
        return byteArrayOf()
    }

    // Stays true if the walk met only directories. The result is then empty rather than a zip with
    // no entries.
    var archiveIsEmpty = true

    // Open zip output stream
    ZipOutputStream(bos).use { zipOutputStream ->
        // Iterate over target directories to archive
        filesToArchive.forEach { targetFile ->
            // Recursively walk into dir; every file inside dir is archiving
            targetFile.walk().forEach { fileForArchive ->

                if (fileForArchive.isDirectory) {
                    Timber.d("Target file (%s) is directory. Skip.", fileForArchive)
                    return@forEach
                }

                val fileInputStream = FileInputStream(fileForArchive)
                fileInputStream.use {
                    fileForArchive.relativeTo(targetFile).also {
                        Timber.d(
                            "Add into archive file: %s. Absolute path (%s).",
                            it.path,
                            fileForArchive.absolutePath)
                    }.run {
                        // Entry names are relative to their target root, with "/" separators as
                        // zip expects. The same relative path under two targets makes putNextEntry
                        // throw.
                        path.replace("\\", "/")
                    }.let { relativePath ->
                        ZipEntry(relativePath)
                    }.also {
                        zipOutputStream.putNextEntry(it)
                    }
                    val buffer = ByteArray(8192)
                    var len = fileInputStream.read(buffer)
                    while (len >= 0) {
                        zipOutputStream.write(buffer, 0, len)
                        // The check runs after each chunk of up to 8192 bytes. The deflater may
                        // still hold buffered data, so the size lags. On overflow the partial
                        // archive is dropped and the message gives the limit in MiB (20.0).
                        if (bos.size() > MAX_ARCHIVE_SIZE_BYTES) {
                            throw IllegalArgumentException(
                                Phrase.ArchiveSizeExceeded
                                    .getLocalized(
                                        MAX_ARCHIVE_SIZE_BYTES.toDouble() / (1024 * 1024))
                                    .toString())
                        }
                        len = fileInputStream.read(buffer)
                    }
                    zipOutputStream.closeEntry()
                }

                archiveIsEmpty = false
            }
        }
    }

    if (archiveIsEmpty) {
        Timber.d("Archive is empty. Returning empty byte array")
        return byteArrayOf()
    }

    val createdArchiveByteArray = bos.toByteArray()

    Timber.i("Created archive with size %d bytes", createdArchiveByteArray.size)

    return createdArchiveByteArray
}

/**
 * True if any argument is a regular file or holds one at any depth. A missing path counts as
 * false.
 */
fun containsFiles(filesToArchive: Array<out File>): Boolean = filesToArchive.any { targetFile ->
    when {
        // File is a regular file
        targetFile.isFile -> true
        // File is a dir, recursively walk into it, looks if it contains files
        else -> targetFile.walk().any { nestedFile ->
            nestedFile.isFile
        }
    }
}
