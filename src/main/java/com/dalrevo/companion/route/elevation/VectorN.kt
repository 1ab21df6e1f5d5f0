/*
 * Holds a fixed-length vector of doubles with component access, element-wise addition and a
 * compact string form. The values array is private, so instances are only built through the two
 * constructors.
 */
package com.dalrevo.companion.route.elevation

class VectorN {
    private val values: DoubleArray
    val size: Int

    constructor(n: Int) {
        // Only this constructor requires a positive length. The vararg one accepts zero values.
        check(n > 0)
        values = DoubleArray(n)
        size = n
    }

    constructor(vararg values: Double) {
        size = values.size
        // The array is copied, so later changes to the caller's array do not reach the vector.
        this.values = values.copyOf()
    }

    fun getComponent(pos: Int): Double {
        check(pos < size)
        return values[pos]
    }

    fun x(): Double = getComponent(0)
    fun y(): Double = getComponent(1)

    fun add(v: VectorN): VectorN {
        // The result's length is this vector's length, and each index is read from v as well, so v
        // must be at least as long.
        val len = values.size
        val vector = VectorN(len)

        for (i in 0..<len) {
            vector.values[i] = values[i] + v.values[i]
        }
        return vector
    }

    override fun toString(): String {
        // Components are separated by semicolons, so (1.0, 2.0) prints as "(1.0;2.0)".
        val builder = StringBuilder("(")
        for (i in 0..<size) {
            builder.append(values[i])
            if (i != size - 1) {
                builder.append(";")
            }
        }
        builder.append(")")
        return builder.toString()
    }
}
