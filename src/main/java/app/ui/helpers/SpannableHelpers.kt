/*
 * Extensions that set a bold or relative-size span over a SpannableString range. Both use
 * SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at the range end joins the span but text inserted at
 * its start does not.
 */
package app.ui.helpers

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

internal fun SpannableString.applyBold(start: Int, end: Int) {
    this.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
}

internal fun SpannableString.applyRelativeSize(proportion: Float, start: Int, end: Int) {
    this.setSpan(
        RelativeSizeSpan(proportion),
        start,
        end,
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
    )
}
