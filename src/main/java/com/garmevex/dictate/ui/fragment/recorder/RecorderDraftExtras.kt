/*
 * Clears the ForceDraft flag on a recorder intent and passes on the ResetAfterSaveDraft value
 * given at construction.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.content.Intent
import kotlin.jvm.internal.Lambda

internal class RecorderDraftExtras(
    private val resetAfterSaveDraft: Boolean
) : Lambda<Unit>(1), (Intent) -> Unit {
    override fun invoke(recorderIntent: Intent) {
        recorderIntent.putExtra("ForceDraft", false)
        recorderIntent.putExtra("ResetAfterSaveDraft", this.resetAfterSaveDraft)
    }
}
