/*
 * Autocomplete text field that turns the strip covered by its total right padding, including any
 * right compound drawable, into a tap target.
 */
package io.tpro.views.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.textfield.MaterialAutoCompleteTextView

open class RightButtonTextInputEditText(
    context: Context, attrs: AttributeSet?
) : InstantAutoCompleteTextView(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    fun setOnRightClickListener(onClicked: (MaterialAutoCompleteTextView) -> Unit) {
        // Replaces any existing touch listener and passes this field to the callback. With width
        // 500 and totalPaddingRight 60, touches at x ≥ 440 hit.
        setOnTouchListener { v, event -> handleTouch(onClicked, this, v, event) }
    }

    internal companion object {

        // Touches inside the right padding area are consumed; a release there triggers the action.
        private fun handleTouch(
            action: (MaterialAutoCompleteTextView) -> Unit, view: MaterialAutoCompleteTextView, v: View, event: MotionEvent
        ): Boolean =
            if (v is RightButtonTextInputEditText && event.x >= v.width - v.totalPaddingRight) {
                // Down and move events in the strip are also consumed so the field ignores them,
                // but only the release runs the action.
                if (event.action == MotionEvent.ACTION_UP) {
                    action(view)
                }
                true
            } else false
    }
}
