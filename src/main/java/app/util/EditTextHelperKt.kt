/*
 * Puts the EditText cursor after the last character of its text.
 */
package app.util

import android.widget.EditText

fun EditText.moveCursorToEnd() {
    setSelection(text.length)
}
