/*
 * Error label that, after setPaddingTarget, widens the target's end padding to leave room for the
 * label whenever the label's width changes. The layout listener is registered only while the label
 * is attached.
 */
package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

internal class TextViewInputError(
	context: Context, attrs: AttributeSet
) : AppCompatTextView(context, attrs) {

	private var target: View? = null
	private var extraPadding: Int? = null
	private val layoutChangeListener
		= View.OnLayoutChangeListener { v, l, t, r, b, oldL, oldT, oldR, oldB ->
		if (v.width != oldR - oldL && this.target != null && this.extraPadding != null) {
			val padding = extraPadding!!
			// For example, padding 8 with width 100 gives end padding 116, and width 0 gives just
			// 8.
			val paddingEnd = if (v.width != 0) padding + v.width + padding else padding
			target!!.also {
				it.setPaddingRelative(it.paddingStart, it.paddingTop, paddingEnd, it.paddingBottom)
				it.invalidate()
				it.requestLayout()
			}
		}
	}

	fun setPaddingTarget(view: View?, padding: Int) {
		// A null view leaves any earlier target and padding in place.
		view?.also {
			target = it
			extraPadding = padding
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		addOnLayoutChangeListener(layoutChangeListener)
	}

	override fun onDetachedFromWindow() {
		removeOnLayoutChangeListener(layoutChangeListener)
		super.onDetachedFromWindow()
	}
}
