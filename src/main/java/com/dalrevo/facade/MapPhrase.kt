/*
 * Map-screen labels as MapPhrase subtypes of Phrase, so they can be matched as one sealed group;
 * each object still needs its own Phrase.init before use.
 */
package com.dalrevo.facade

sealed class MapPhrase : Phrase() {

    object MapLayers : MapPhrase()
    object MapLayersDialogTitle : MapPhrase()

    object Outdoors : MapPhrase()
    object Satellite : MapPhrase()
    object MapboxStreets : MapPhrase()
    object SatelliteStreets : MapPhrase()

    object LockMapRotation : MapPhrase()
    object FocusOnDrone : MapPhrase()
}
