/*
 * A vertical, centered layout that inflates a placeholder with a warning text, a start text and a
 * wave image, and lets callers show, change or hide the two messages. Text changes can be applied
 * at once or animated: each changed text fades out, swaps and fades back in, while the wave image
 * pulses alongside. Showing or updating makes the view visible again, and hide removes it from
 * layout.
 */
package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.tpro.views.R
import io.tpro.views.addListener

class PlaceholderView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
    
    /**
     * Lazy lookups run on first use, after init has inflated the layout; the !! throws if the
     * layout lacks the id.
     */
    private val warningTextView: TextView by lazy { findViewById(R.id.warningTextView)!! }
    private val startTextView: TextView by lazy { findViewById(R.id.startTextView)!! }

    private val waveView: ImageView by lazy { findViewById(R.id.waveView)!! }


    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        inflate(context, R.layout.view_placeholder, this)
    }

    private fun showWave() {
        // Each fade first forces the start alpha, so a fade-out begins fully opaque even if an
        // earlier animation stopped partway.
        fun fadeWave(show: Boolean, onEnd: (() -> Unit)? = null) {
            waveView.alpha = if (show) 0f else 1f
            waveView.animate()
                .setDuration(200L)
                .alpha(if (show) 1f else 0f)
                .addListener({
                    onEnd?.invoke()
                    waveView.alpha = if (show) 1f else 0f
                })
                .start()
        }

        // A hidden wave just fades in; a visible one fades out and then back in, giving one pulse.
        if (waveView.alpha == 0f) {
            fadeWave(true)
        } else {
            fadeWave(false) { fadeWave(true) }
        }
    }

    private fun setTextWithFade(textView: TextView, text: String) {

        fun fadeText(show: Boolean, onEnd: (() -> Unit)? = null) {
            textView.alpha = if (show) 0f else 1f
            textView.animate()
                .setDuration(200L)
                .alpha(if (show) 1f else 0f)
                .addListener({
                    onEnd?.invoke()
                    textView.alpha = if (show) 1f else 0f
                })
                .start()
        }

        // An empty view has nothing to fade out, so the text is set and faded in directly.
        if (textView.text.isEmpty()) {
            textView.text = text
            fadeText(true)
        } else {
            fadeText(false) {
                textView.text = text
                fadeText(true)
            }
        }
    }

    /**
     * True when at least one of the two texts has non-whitespace content.
     */
    fun hasText() = !(startTextView.text.isBlank() && warningTextView.text.isBlank())

    fun showTexts(warningTextViewString: String, startTextViewString: String) {
        visibility = View.VISIBLE
        warningTextView.text = warningTextViewString
        startTextView.text = startTextViewString
    }

    fun updateTexts(animate: Boolean, warningTextViewResId: Int, startTextViewResId: Int) {
        visibility = View.VISIBLE

        val warningText = resources.getString(warningTextViewResId)
        val startText = resources.getString(startTextViewResId)

        // Nothing happens when both texts already match; if only one differs and animate is set,
        // both views still fade, and the unchanged one reappears with the same text.
        if (warningTextView.text != warningText || startTextView.text != startText) {
            if (!animate) {
                warningTextView.text = warningText
                startTextView.text = startText
            } else {
                setTextWithFade(warningTextView, warningText)
                setTextWithFade(startTextView, startText)
                showWave()
            }
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    companion object
}
