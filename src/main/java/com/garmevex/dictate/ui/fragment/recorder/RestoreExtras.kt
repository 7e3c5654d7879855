package com.garmevex.dictate.ui.fragment.recorder

import android.content.Context
import android.content.Intent
import app.util.getFilesDirPath
import kotlin.jvm.internal.Lambda

internal class RestoreExtras(
    private val context: Context,
    private val uuid: String,
    private val restoring: Boolean
) : Lambda<Unit>(1), (Intent) -> Unit {
    /**
     * Uses the same AUDIO_ADDRESS key as AudioAddressExtras, plus the uuid and
     * Restoring flag that RecorderService reads.
     */
    override fun invoke(intent: Intent) {
        intent.putExtra("AUDIO_ADDRESS", getFilesDirPath(this.context))
        intent.putExtra("uuid", this.uuid)
        intent.putExtra("Restoring", this.restoring)
    }
}
