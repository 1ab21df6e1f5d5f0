/*
 * Packs a directory tree into a ZIP archive and unpacks one back onto disk. zipFolder opens the
 * output stream and hands the folder to zipFile. zipFile recurses and names each entry by its path
 * below the folder's own name. unzipFolder walks the entries in stream order and creates
 * directories and files under the destination.
 */
package com.dalrevo.companion.route.elevation

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

@Throws(IOException::class)
fun zipFolder(sourceFolder: File, outputZip: File) {
    ZipOutputStream(outputZip.outputStream()).use { zipOut ->
        // Start the recursion with the source folder itself
        zipFile(sourceFolder, sourceFolder.name, zipOut)
    }
}

@Throws(IOException::class)
fun unzipFolder(zipFilePath: File, destDir: File) {
    // Canonical form resolves symlinks and dot segments, so the containment check below compares
    // real paths; with destination /data/out, an entry named ../x resolves to /data/x and is
    // refused.
    val destPath = destDir.canonicalFile.toPath()
    ZipInputStream(FileInputStream(zipFilePath)).use { zipIn ->
        var entry: ZipEntry? = zipIn.nextEntry
        while (entry != null) {
            val newFile = File(destDir, entry.name)
            // Reject entries that would be extracted outside the destination directory
            if (!newFile.canonicalFile.toPath().startsWith(destPath)) {
                throw IOException("Zip entry is outside of the target directory: ${entry.name}")
            }

            if (entry.isDirectory) {
                newFile.mkdirs()
            } else {
                // Ensure parent directory exists
                newFile.parentFile?.mkdirs()
                newFile.outputStream().use { output ->
                    zipIn.copyTo(output)
                }
            }
            zipIn.closeEntry()
            entry = zipIn.nextEntry
        }
    }
}

@Throws(IOException::class)
fun zipFile(fileToZip: File, fileName: String, zipOut: ZipOutputStream) {
    // Hidden files and hidden directories are left out, along with everything inside them.
    if (fileToZip.isHidden) return

    if (fileToZip.isDirectory) {
        // A directory that cannot be listed is skipped without an error.
        val files = fileToZip.listFiles() ?: return
        if (files.isEmpty()) {
            // ZIP folder entries must end with a slash
            zipOut.putNextEntry(ZipEntry("$fileName/"))
            zipOut.closeEntry()
        } else {
            files.forEach { child ->
                zipFile(child, "$fileName/${child.name}", zipOut)
            }
        }
        return
    }

    // If it is a file, write it as usual
    FileInputStream(fileToZip).use { fis ->
        zipOut.putNextEntry(ZipEntry(fileName))
        fis.copyTo(zipOut)
    }
}
