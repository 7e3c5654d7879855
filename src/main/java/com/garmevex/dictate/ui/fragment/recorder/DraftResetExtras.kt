/*
 * Marks an intent as not forcing a draft and passes on whether to reset after a draft is saved.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.content.Intent
import kotlin.jvm.internal.Lambda

internal class DraftResetExtras(
    private val resetAfterSaveDraft: Boolean
) : Lambda<Unit>(1), (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("ForceDraft", false)
        intent.putExtra("ResetAfterSaveDraft", this.resetAfterSaveDraft)
    }
}
