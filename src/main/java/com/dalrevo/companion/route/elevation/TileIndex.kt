/*
 * Addresses a square tile in a pyramid where level n has 2^n columns and 2^n rows. The constructor
 * rejects coordinates outside that grid, and `of` turns fractional positions in [0, 1) into a
 * column and row.
 */
package com.dalrevo.companion.route.elevation

import kotlin.math.floor

/**
 * Tile index in tile pyramid.
 */
class TileIndex(
    @get:JvmName("level") val level: Int,
    @get:JvmName("x") val x: Int,
    @get:JvmName("y") val y: Int
) {
    init {
        // Levels run from 0 to MAX_LEVEL (30) inclusive.
        check(level in 0..<(MAX_LEVEL + 1))

        val size = levelSize(level)
        check(x in 0..<size)
        check(y in 0..<size)
    }

    companion object {
        const val MAX_LEVEL: Int = 30

        fun levelSize(level: Int): Int {
            check(level in 0..<(MAX_LEVEL + 1))
            // At level 30 this is 1073741824, which still fits in an Int.
            return 1 shl level
        }

        fun of(level: Int, x: Double, y: Double): TileIndex {
            val levelSize = levelSize(level)
            // At level 2, x = 0.6 gives floor(2.4) = 2. An x of exactly 1.0 gives 4, which the
            // constructor then rejects.
            val column = floor(x * levelSize).toInt()
            val row = floor(y * levelSize).toInt()
            return TileIndex(level, column, row)
        }
    }
}
