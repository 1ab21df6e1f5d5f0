/*
 * File extension helpers for subdirectory listing and zero-length checks.
 */
package com.selsadex.io

import java.io.File
import java.io.FileFilter

/**
 * A null from listFiles becomes an empty array.
 */
fun File.listDirictories(): Array<File> = listFiles(FileFilter(File::isDirectory)) ?: emptyArray()

fun File.isEmpty(): Boolean = this.length() == 0L
