/*
 * A closed set of singleton Phrase values for camera sources and stream states, so a when over
 * CameraPhrase needs no else branch.
 */
package com.dalrevo.facade

sealed class CameraPhrase : Phrase() {

    object Up : CameraPhrase()
    object Right : CameraPhrase()

    object LeftOrMain : CameraPhrase()

    object FPV : CameraPhrase()

    object Port1 : CameraPhrase()

    object NoStream : CameraPhrase()

    object Initializing : CameraPhrase()

    object ConnectionLost : CameraPhrase()

}
