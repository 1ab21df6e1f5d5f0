/*
 * Holds an n-dimensional vector of doubles. Every operation returns a new Vector, and the private
 * values are never written after construction, which keeps the lazily cached length valid.
 * scalarProduct, crossProduct2d and crossProduct check that sizes match. add and subtract loop
 * over this vector's size and expect the other one to have at least as many components. rotate,
 * rotate90degrees and distanceTo use only the first two components and need at least two.
 */
package com.selsadex.spatial

import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Represents multidimensional vector.
 */
public class Vector {
  public val size: Int
  private val values: DoubleArray

  /**
   * Needs n > 0. The vararg constructor accepts zero values.
   */
  public constructor(n: Int) {
    require(n > 0)
    values = DoubleArray(n)
    size = n
  }

  public constructor(vararg values: Double) {
    size = values.size
    // Copies the array, so later changes to the caller's array cannot reach the vector or its
    // cached length.
    this.values = values.copyOf(values.size)
  }

  public fun getComponent(pos: Int): Double {
    // An out-of-range index throws IllegalArgumentException, so x(), y() and z() fail this way on
    // vectors that are too short.
    require(pos >= 0 && pos < size)
    return values[pos]
  }

  public fun x(): Double = getComponent(0)

  public fun y(): Double = getComponent(1)

  public fun z(): Double = getComponent(2)

  public fun multiply(value: Double): Vector {
    val result = Vector(size)
    for (i in 0..<size) {
      result.values[i] = values[i] * value
    }
    return result
  }

  public fun divide(value: Double): Vector {
    val result = Vector(size)
    for (i in 0..<size) {
      result.values[i] = values[i] / value
    }
    return result
  }

  /**
   * Returns inverse vector
   */
  public fun negate(): Vector {
    val result = Vector(size)
    for (i in 0..<size) {
      result.values[i] = -values[i]
    }
    return result
  }

  public fun subtract(vector: Vector): Vector {
    val result = Vector(size)
    for (i in 0..<size) {
      result.values[i] = values[i] - vector.values[i]
    }
    return result
  }

  public fun add(vector: Vector): Vector {
    val result = Vector(size)
    for (i in 0..<size) {
      result.values[i] = values[i] + vector.values[i]
    }
    return result
  }

  /**
   * Computed at most once per instance, since the components never change.
   */
  private var cachedLength: Double? = null

  public fun getLength(): Double {
    cachedLength?.let {
      return it
    }
    var sqSum = 0.0
    for (i in 0..<size) {
      val component = values[i]
      sqSum += component * component
    }
    val result = sqrt(sqSum)
    cachedLength = result
    return result
  }

  public fun getUnitVector(): Vector {
    val result = Vector(size)
    val length = getLength()
    for (i in 0..<size) {
      // A zero vector gives a zero vector instead of NaN components.
      result.values[i] = if (length == 0.0) 0.0 else values[i] / length
    }
    return result
  }

  public fun getAngle(vector: Vector): Double {
    // Returns radians in [0, π]. For example, (1,0) and (0,1) give acos(0) = π/2. A zero-length
    // vector makes the result NaN.
    return acos(scalarProduct(vector) / (getLength() * vector.getLength()))
  }

  public fun projectTo(vector: Vector): Vector {
    // Computes v·(a·v)/(v·v). For example, (3,4) onto (1,0) gives 3·(1,0) = (3,0).
    return vector.multiply(scalarProduct(vector) / vector.scalarProduct(vector))
  }

  public fun scalarProjectTo(vector: Vector): Double {
    // Signed length of that projection: (3,4) onto (2,0) gives 6/2 = 3.
    return scalarProduct(vector) / sqrt(vector.scalarProduct(vector))
  }

  public fun scalarProduct(vector: Vector): Double {
    require(vector.size == size)
    var sum = 0.0
    for (i in 0..<size) {
      sum += values[i] * vector.values[i]
    }
    return sum
  }

  public fun crossProduct2d(vector: Vector): Double {
    require(vector.size == 2)
    require(vector.size == size)
    // Gives the z component of the 3D cross product. It is positive when the argument lies
    // counter-clockwise from this vector: (1,0) × (0,1) = 1.
    return values[0] * vector.values[1] - values[1] * vector.values[0]
  }

  public fun crossProduct(vector: Vector): Vector {
    require(vector.size == 3)
    require(vector.size == size)
    val result = Vector(size)
    val a = values
    val b = vector.values
    result.values[0] = a[1] * b[2] - a[2] * b[1]
    result.values[1] = a[2] * b[0] - a[0] * b[2]
    result.values[2] = a[0] * b[1] - a[1] * b[0]
    return result
  }

  public fun rotate(angle: Double): Vector {
    // Rotates counter-clockwise for a positive angle and always returns a 2D vector. For example,
    // (1,0) by π/2 gives about (0,1).
    val x = x() * cos(angle) - y() * sin(angle)
    val y = x() * sin(angle) + y() * cos(angle)
    return Vector(x, y)
  }

  /**
   * Rotate vector by 90°. Can be rotated either clockwise or vice versa
   */
  public fun rotate90degrees(clockwise: Boolean): Vector {
    val x = x()
    val y = y()
    // Clockwise turns (1,0) into (0,−1). Counter-clockwise turns it into (0,1).
    return if (clockwise) {
      Vector(y, -x)
    } else {
      Vector(-y, x)
    }
  }

  public fun distanceTo(vector: Vector): Double {
    return sqrt((vector.x() - x()).pow(2.0) + (vector.y() - y()).pow(2.0))
  }

  public fun toArray(): DoubleArray {
    // Returns a copy, so callers cannot change the components behind the cached length.
    return values.copyOf()
  }

  override fun toString(): String {
    // Produces, for example, "(1.0;2.0)", with components separated by semicolons.
    val builder = StringBuilder("(")
    for (i in 0 until size) {
      builder.append(values[i])
      if (i != size - 1) builder.append(";")
    }
    builder.append(")")
    return builder.toString()
  }
}
