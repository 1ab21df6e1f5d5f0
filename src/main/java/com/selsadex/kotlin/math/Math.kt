/*
 * Recursively shifts degrees by 360 into -180..180 inclusive; for example, 370 gives 10.
 */
package com.selsadex.kotlin.math

fun toPlusMinus180( degrees:Double ) : Double
{
   if( degrees > 180.0 ) return toPlusMinus180(degrees-360.0)
   if( degrees < -180.0 ) return toPlusMinus180(degrees+360.0)
   return degrees
}
