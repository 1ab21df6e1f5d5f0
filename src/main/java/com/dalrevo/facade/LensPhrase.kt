/*
 * Camera lens and sensor labels grouped under LensPhrase; each object extends Phrase directly, so
 * it needs its own Phrase.init before its text is read.
 */
package com.dalrevo.facade

sealed class LensPhrase {

    object Wide : Phrase()
    object Zoom : Phrase()
    object Infrared : Phrase()

    object MultispectralRGB : Phrase()
    object MultispectralNIR : Phrase()
    object MultispectralNDVI : Phrase()

    object MultispectralG : Phrase()
    object MultispectralR : Phrase()
    object MultispectralRE : Phrase()

    object PointCloud : Phrase()
    object VisibleLight : Phrase()
}
