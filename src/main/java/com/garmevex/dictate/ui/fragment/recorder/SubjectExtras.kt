/*
 * Stores the subject in an intent under the Subject extra.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.content.Intent
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.model.Subject
import kotlin.jvm.internal.Lambda

internal class SubjectExtras(
    private val subject: Subject
) : Lambda<Unit>(1), (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // A subject that is not Parcelable is stored as null.
        intent.putExtra("Subject", subject as? Parcelable)
    }
}
