/*
 * When invoked, resets any given view's layer type to none, then calls onEnd.
 */
package app.util

import android.view.View

class ViewLayerResetOnEnd(private val view: View?, private val onEnd: () -> Unit) : () -> Unit {
    override fun invoke() {
        view?.setLayerType(View.LAYER_TYPE_NONE, null)
        onEnd()
    }
}
