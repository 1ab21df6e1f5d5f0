/*
 * Maps spoken phrases to raw audio resources and records how long each clip plays. The first call
 * to either lookup builds one shared map. It takes the resource ids of SoundEvent entries that
 * have one, adds the phrase ids, removes duplicates, and reads each clip's duration through
 * MediaMetadataRetriever. soundForMessage then matches a message against each phrase's localized
 * text.
 */
package com.dalrevo.companion.sound

import android.content.Context
import android.media.MediaMetadataRetriever
import com.dalrevo.companion.R
import com.dalrevo.facade.Phrase
import java.io.IOException
import kotlin.io.use
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import timber.log.Timber

class DefaultSoundRegistry(
    private val context: Context
) : SoundRegistry {

    /**
     * Only these five phrases have audio, so soundForMessage returns null for any other phrase
     * text.
     */
    private val phraseResIds = mapOf(
        Phrase.TakeoffInProgress to R.raw.taking_off,
        Phrase.LandInProgress to R.raw.landing,
        Phrase.RthInProgress to R.raw.return_home,
        Phrase.RouteCompleted to R.raw.route_completed,
        Phrase.RtkConnectionLost to R.raw.rtk_connection_lost,
    )

    /**
     * The lock makes concurrent first callers wait, so every clip's duration is read only once.
     */
    private val resIdToResource: Map<Int, SoundResource> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Events whose resId is null have no clip and are skipped.
        val soundResIds = SoundEvent.entries.mapNotNull { it.resId }
        val phraseResIds = phraseResIds.values

        (soundResIds + phraseResIds)
            .distinct()
            .associateWith { resId -> SoundResource(resId, loadDuration(resId)) }
    }

    private fun loadDuration(resId: Int): Duration =
        MediaMetadataRetriever().use { retriever ->
            try {
                context.resources.openRawResourceFd(resId).use {
                    retriever.setDataSource(
                        /* fd = */ it.fileDescriptor,
                        /* offset = */ it.startOffset,
                        /* length = */ it.length,
                    )
                }

                // The duration metadata is in milliseconds, so "1520" becomes 1.52 seconds.
                // Missing or non-numeric metadata gives zero. This return leaves through the
                // inline use, which still releases the retriever.
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.milliseconds
                    ?: Duration.ZERO
            } catch (e: IOException) {
                // A read failure only logs and falls through to the zero below, so one bad clip
                // cannot stop the map from being built.
                Timber.e(e, "Failed to read duration of sound resource $resId, defaulting to zero.")
            } catch (e: RuntimeException) {
                Timber.e(e, "Failed to read duration of sound resource $resId, defaulting to zero.")
            }

            return Duration.ZERO
        }

    /**
     * Uses an exact string match, and the first matching phrase wins.
     */
    override fun soundForMessage(message: String): SoundResource? =
        phraseResIds.entries.firstOrNull { it.key.localized == message }
            ?.value
            ?.let { resId -> resIdToResource[resId] }

    /**
     * Calling this triggers the duration loading if it has not run yet.
     */
    override fun allSounds(): Collection<SoundResource> = resIdToResource.values
}

// The retriever is AutoCloseable only on newer platforms; otherwise it has to be released explicitly.
private inline fun <R> MediaMetadataRetriever.use(block: (MediaMetadataRetriever) -> R): R =
    if (this is AutoCloseable) {
        (this as AutoCloseable).use { block(this) }
    } else {
        // The finally block releases the retriever even when block throws or returns non-locally.
        try {
            block(this)
        } finally {
            release()
        }
    }
