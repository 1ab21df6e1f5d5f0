/*
 * Decodes one elevation tile from a binary stream into rows of floats, in metres scaled by the
 * tile's resolution. The stream holds a header (version byte, three flag bytes, row count, column
 * count, zero offset, resolution), then one big-endian short per cell in row order, then, when
 * flag bit 0 is set, one confidence byte per cell. Cells with no data come back as NaN.
 */
package com.dalrevo.companion.route.elevation

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class GeoServerTileCodec {
    @Throws(IOException::class)
    fun readTile(`in`: InputStream?): Array<FloatArray> {
        requireNotNull(`in`) { "in" }
        val inputStream = DataInputStream(`in`)

        // Only format version 1 is accepted. Any other version byte stops decoding before the rest
        // of the header is read.
        val tileFormatVersion = inputStream.readUnsignedByte()
        if (tileFormatVersion != TILE_FORMAT_VERSION) {
            throw IOException(
                String.format(
                    "The geoserver returned data with unsupported version. Expected '%d', got '%d'.",
                    TILE_FORMAT_VERSION, tileFormatVersion
                )
            )
        }

        // The three flag bytes form a 24-bit big-endian value, and only its lowest bit, the
        // confidence flag, is tested.
        val flags = (inputStream.readUnsignedByte() shl 16) or
                (inputStream.readUnsignedByte() shl 8) or
                inputStream.readUnsignedByte()
        val rowCount = inputStream.readInt()
        val columnCount = inputStream.readInt()
        val zeroElevationOffset = inputStream.readInt()
        val elevationResolution = inputStream.readFloat()
        val hasErrorBits = (flags and FLAG_CONFIDENCE_LEVELS) != 0
        // Negative counts are rejected. Zero counts are allowed and give an empty tile.
        if (rowCount < 0 || columnCount < 0) {
            throw IOException(
                String.format(
                    "The geoserver returned a tile with invalid size %d x %d.",
                    rowCount, columnCount
                )
            )
        }

        // read elevations
        val rows = ArrayList<FloatArray>(minOf(rowCount, INITIAL_CAPACITY))
        for (rowIndex in 0 until rowCount) {
            // Rows and the row list start at no more than 1024 entries, so a large count in the
            // header does not cause a large allocation before the cell data has actually arrived.
            // A short stream fails with EOFException first.
            var row = FloatArray(minOf(columnCount, INITIAL_CAPACITY))
            for (columnIndex in 0 until columnCount) {
                val encodedValue = inputStream.readShort()
                if (columnIndex == row.size) {
                    // The row grows by doubling but never past the column count: 3000 columns go
                    // from 1024 to 2048 to 3000.
                    row = row.copyOf((row.size.toLong() * 2).coerceAtMost(columnCount.toLong()).toInt())
                }
                // 32767 marks a missing cell only when the tile carries no confidence bytes. With
                // confidence bytes present, that value decodes as an ordinary elevation.
                if (encodedValue.toInt() == Short.MAX_VALUE.toInt() && !hasErrorBits) {
                    row[columnIndex] = Float.NaN
                } else {
                    // For example, an encoded 1200 with offset 1000 and resolution 0.5 gives
                    // 100.0.
                    val value = (encodedValue - zeroElevationOffset) * elevationResolution
                    row[columnIndex] = value
                }
            }
            rows.add(row)
        }
        val tile = rows.toTypedArray()

        // read errors
        if (hasErrorBits) {
            for (row in 0 until rowCount) {
                for (col in 0 until columnCount) {
                    val errorBits = inputStream.readByte().toInt()
                    // A confidence byte of -128 marks the cell invalid and overwrites its decoded
                    // elevation with NaN. Every other byte leaves the value as it is.
                    if (errorBits == Byte.MIN_VALUE.toInt()) {
                        tile[row][col] = Float.NaN
                    }
                }
            }
        }
        return tile
    }

    companion object {
        private const val TILE_FORMAT_VERSION = 1
        private const val FLAG_CONFIDENCE_LEVELS = 1
        private const val INITIAL_CAPACITY = 1024
    }
}
