/*
 * Adds the app's files directory path, taken from the stored context, to an intent under the
 * AUDIO_ADDRESS extra.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.content.Context
import android.content.Intent
import app.util.getFilesDirPath
import kotlin.jvm.internal.Lambda

internal class AudioAddressExtras(
    private val context: Context
) : Lambda<Unit>(1), (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("AUDIO_ADDRESS", getFilesDirPath(this.context))
    }
}
