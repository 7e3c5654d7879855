package app.util

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.hypot

/**
 * Helper functions to deal with the new Material Design EditText
 */
fun TextInputLayout.getTextValue(): String? {
    // Returns null when the layout has no EditText, and an empty string for an empty field.
    var value: String? = null
    if (editText != null && editText!!.text != null) {
        value = editText!!.text.toString()
    }
    return value
}

fun TextInputLayout.setCursorPosition(position: Int) {
    if (editText != null) {
        // Does nothing without an EditText. Otherwise position must lie within the text length, or
        // setSelection throws.
        editText!!.setSelection(position)
    }
}

/**
 * Returns the largest distance from the point to any corner of the view, enough for a circular
 * reveal to cover it; 0 for a null view.
 */
fun computeRevealRadius(view: View?, x: Int, y: Int): Int {
    if (view == null) return 0

    // click coordinate compensation relative to clicked view
    val cx = x + view.left
    val cy = y + view.top

    // compute distance from x,y to each corner
    val wDistance = hypot((cx - view.left).toDouble(), (cy - view.top).toDouble()).toInt()
    val xDistance = hypot((view.right - cx).toDouble(), (cy - view.top).toDouble()).toInt()
    val yDistance = hypot((cx - view.left).toDouble(), (view.bottom - cy).toDouble()).toInt()
    val zDistance =
        hypot((view.right - cx).toDouble(), (view.bottom - cy).toDouble()).toInt()

    // find max distance
    return listOf(
        wDistance, xDistance, yDistance, zDistance
    ).maxOrNull() ?: 0
}
