/*
 * Maps the keyboard's Done or Search editor action to a callback or to a click on another view,
 * and turns text edits into a Flow. Each setter replaces the field's one OnEditorActionListener,
 * so when two are set on one field only the last one set stays active.
 */
package app.ui.edittext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onStart

fun EditText.setOnDoneAction(onDone: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ -> onDoneEditorAction(onDone, actionId) }
}

/**
 * Returning true consumes Done so the IME skips its default handling; other actions return false
 * and pass through.
 */
private fun onDoneEditorAction(onDone: () -> Unit, actionId: Int) =
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                onDone()
                true
            }

            else -> false
        }

/**
 * Returns null when there is no target and no listener is set, and Unit once the listener is
 * installed.
 */
fun EditText.setEnterClickTarget(clickTarget: View?): Unit? {
    if (clickTarget == null) return null
    setOnEditorActionListener { _, actionId, _ -> clickOnEnter(clickTarget, actionId) }
    return Unit
}

private fun clickOnEnter(clickTarget: View, actionId: Int) =
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                // The click only happens when the target is enabled and clickable, but Done is
                // consumed either way.
                if (clickTarget.isEnabled && clickTarget.isClickable)
                    clickTarget.callOnClick()
                true
            }

            else -> false
        }

fun EditText.setOnSearchAction(onSearch: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ -> onSearchEditorAction(onSearch, actionId) }
}

private fun onSearchEditorAction(onSearch: () -> Unit, actionId: Int) =
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                onSearch()
                true
            }

            else -> false
        }

/**
 * onStart emits the current text before any edit, so collectors get an initial value; trySend
 * quietly drops a value the channel cannot take.
 */
fun EditText.textChanges(): Flow<CharSequence?> = callbackFlow<CharSequence?> {
    val watcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    trySend(s)
                }

                override fun afterTextChanged(s: Editable?) {}
            }
    addTextChangedListener(watcher)
    // Keeps the flow open until the collector cancels, then detaches the watcher so the field no
    // longer holds it.
    awaitClose { removeTextChangedListener(watcher) }
}.onStart { emit(text) }
