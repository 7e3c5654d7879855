/*
 * Hides the given text view and removes it from the layout, but only once the fragment reports
 * that it is ready.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.widget.TextView
import kotlin.jvm.internal.Lambda

internal class HideViewWhenReady(
    private val fragment: RecorderFragment,
    private val view: TextView
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (fragment.ready()) {
            view.visibility = 8
        }
    }
}
