package app.ui.input

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Runs [action] when the keyboard's done/enter key is pressed in [editText].
 */
fun setupEnterKey(editText: EditText, action: () -> Unit) {
    editText.setOnEditorActionListener { _, actionId, event ->
        val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
            action()
            true
        } else {
            false
        }
    }
}
