/*
 * Adds a task attachment URI to an intent, along with a flag saying whether to include that
 * attachment.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.content.Intent
import android.net.Uri
import kotlin.jvm.internal.Lambda

internal class TaskAttachmentExtras(
    private val uri: Uri,
    private val include: Boolean
) : Lambda<Unit>(1), (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("TaskAttachmentUri", uri)
        intent.putExtra("TaskAttachmentInclude", include)
    }
}
