/*
 * Adapts a no-argument callback into an animator listener that runs the callback when the
 * animation ends and also when it is cancelled.
 */
package app.util

import android.animation.Animator

class AnimatorEndListener(
    private val callback: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) = callback()
    override fun onAnimationCancel(animation: Animator) = callback()
    override fun onAnimationStart(animation: Animator) {}
}
