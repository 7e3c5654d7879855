/*
 * An AppCompatEditText that keeps its end padding wide enough for two other views, named by the
 * startView and endView attributes, plus a base padding, and reports back-key releases to a
 * listener. The attribute ids are read at construction. On attach, the edit text and both
 * referenced views get one shared layout-change listener, which recomputes the padding from the
 * views' current widths and end margins. Detaching removes that listener from all three before the
 * superclass detaches.
 */
package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.MarginLayoutParamsCompat
import io.tpro.views.R

class KeyboardEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface OnBackPressedListener {
        fun onBackPressed(editText: KeyboardEditText)
    }

    /**
     * Called on each back-key release seen before the input method handles it; when null, the
     * release is only passed on.
     */
    var listener: OnBackPressedListener? = null
    private var startViewId = 0
    private var endViewId = 0
    /**
     * Base end padding, added after the two view widths; it can only shrink, since
     * onAttachedToWindow lowers it to a smaller padding already set on the view.
     */
    private var defaultPaddingEnd = resources.getDimensionPixelSize(R.dimen.keyboard_edit_text_padding_end)

    init {
        readAttributes(attrs)
    }

    // Width of a visible view in the hierarchy plus its end margin, 0 if hidden or missing
    private fun measureViewWidth(id: Int) =
        try {
            // A lookup that finds nothing makes !! throw, which the catch turns into 0; a visible
            // 40px view with an 8px end margin yields 48, a gone one yields 0.
            rootView.findViewById<View>(id)!!.let {
                var result = 0
                if (it.visibility == View.VISIBLE) {
                    result += it.width
                    it.layoutParams?.let { layoutParams ->
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            result += MarginLayoutParamsCompat.getMarginEnd(layoutParams)
                        }
                    }
                }
                result
            }
        } catch (ex: Exception) {
            0
        }

    private fun readAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.KeyboardEditText)
            .apply {
                startViewId = getResourceId(R.styleable.KeyboardEditText_startView, 0)
                endViewId = getResourceId(R.styleable.KeyboardEditText_endView, 0)
            }
            .recycle()
    }

    /**
     * Declared after the init block, so it is still unset while init runs; only the attach and
     * detach callbacks use it, and the same instance must reach removeOnLayoutChangeListener.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { view, _, _, _, _, oldLeft, _, oldRight, _ ->
            val widthDiff = view.width != oldRight - oldLeft
            val needsUpdate = view.isLaidOut && view.isDirty

            if (widthDiff || needsUpdate) {
                updatePadding()
            }
        }

    private fun updatePadding() {
        // Example: start view 40px wide with an 8px end margin, end view gone, base 16px gives 40
        // + 8 + 0 + 16 = 64px of end padding.
        val paddingEnd = measureViewWidth(startViewId) + measureViewWidth(endViewId) + defaultPaddingEnd

        setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)

        invalidate()
        requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Keeps a smaller XML end padding as the base: with a 16px dimension and 4px set on the
        // view, the base becomes 4px. Padding from updatePadding is never below the base, so a
        // re-attach does not raise it.
        if (paddingEnd < defaultPaddingEnd) {
            defaultPaddingEnd = paddingEnd
        }

        // Registration on the referenced views is best effort: a missing view is skipped by ?. and
        // any exception is ignored.
        try {
            rootView.findViewById<View>(startViewId)?.addOnLayoutChangeListener(layoutChangeListener)
            rootView.findViewById<View>(endViewId)?.addOnLayoutChangeListener(layoutChangeListener)
        } catch (ex: Exception) {
            // Do nothing
        }

        addOnLayoutChangeListener(layoutChangeListener)
    }

    override fun onDetachedFromWindow() {
        try {
            rootView.findViewById<View>(startViewId)?.removeOnLayoutChangeListener(layoutChangeListener)
            rootView.findViewById<View>(endViewId)?.removeOnLayoutChangeListener(layoutChangeListener)
        } catch (ex: Exception) {
            // Do nothing
        }

        removeOnLayoutChangeListener(layoutChangeListener)

        super.onDetachedFromWindow()
    }

    /**
     * Key-down events are skipped, so the listener fires once per back press; every event, back or
     * not, is then handed on through dispatchKeyEvent and that result returned.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                listener?.onBackPressed(this)
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
