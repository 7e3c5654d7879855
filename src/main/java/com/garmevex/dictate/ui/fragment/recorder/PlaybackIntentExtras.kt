/*
 * Copies the uuid and absolute audio path from a source intent into a playback intent, then adds
 * the progress and forces playback.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.content.Intent
import kotlin.jvm.internal.Lambda

internal class PlaybackIntentExtras(
    private val sourceIntent: Intent,
    private val progress: Int
) : Lambda<Unit>(1), (Intent) -> Unit {
    override fun invoke(playbackIntent: Intent) {
        playbackIntent.putExtra("uuid", sourceIntent.getStringExtra("uuid"))
        playbackIntent.putExtra("AbsoluteAudioPath", sourceIntent.getStringExtra("AbsoluteAudioPath"))
        // Progress is multiplied by 100, so 7 becomes 700.
        playbackIntent.putExtra("Progress", progress * 100)
        playbackIntent.putExtra("ForcePlayback", true)
    }
}
