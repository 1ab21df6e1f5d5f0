/*
 * Finds the audio clip for a spoken message and lists every available clip.
 */
package com.dalrevo.companion.sound

interface SoundRegistry {
    fun soundForMessage(message: String): SoundResource?
    fun allSounds(): Collection<SoundResource>
}
