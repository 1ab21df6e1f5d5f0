/*
 * Lazily yields transform over every combination of the four sequences' items, with s4 varying
 * fastest.
 */
package com.selsadex.kotlin

inline fun <T1, T2, T3, T4, R> combine(s1: Sequence<T1>, s2: Sequence<T2>, s3: Sequence<T3>, s4: Sequence<T4>, crossinline transform: (T1,T2,T3,T4) -> R) : Sequence<R> {
   return sequence {
      // Inner sequences are iterated again for each outer item, so they must support repeated
      // iteration.
      s1.forEach{ item1 ->
         s2.forEach { item2 ->
            s3.forEach { item3 ->
               s4.forEach { item4 ->
                  yield( transform(item1, item2, item3, item4) )
               }
            }
         }
      }
   }
}
