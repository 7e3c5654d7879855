package app.ui.helpers

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import androidx.core.view.ViewCompat

/**
 * duration has no default and must be given; a null interpolator makes ValueAnimator interpolate
 * linearly.
 */
fun animateFloat(
    startValue: Float = 0.0f,
    endValue: Float = 0.0f,
    startDelay: Long = 0L,
    duration: Long,
    interpolator: TimeInterpolator? = null,
    doneCallback: () -> Unit = {},
    updateCallback: (Float) -> Unit = {}
) {

    fun dispatchUpdate(updateCallback: (Float) -> Unit, animator: ValueAnimator) {
        // The cast holds because the animator is built with ofFloat.
        updateCallback.invoke(animator.animatedValue as Float)
    }

    ValueAnimator.ofFloat(startValue, endValue).apply {
        setStartDelay(startDelay)
        setDuration(duration)
        setInterpolator(interpolator)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            // ValueAnimator also calls onAnimationEnd after a cancel, so doneCallback runs whether
            // the animation finishes or is cancelled.
            override fun onAnimationEnd(animation: Animator) = doneCallback()
            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
        })
        addUpdateListener { dispatchUpdate(updateCallback, it) }
        start()
    }
}

/**
 * Defaults: no start delay and a 250 ms duration.
 */
fun View.animateView(
    translationX: Float = 0.0f,
    translationY: Float = 0.0f,
    translationZ: Float = 0.0f,
    startDelay: Long = 0L,
    duration: Long = 250L,
    interpolator: Interpolator? = null,
    doneCallback: () -> Unit = {}
) {
    ViewCompat.animate(this)
        .withLayer().translationX(translationX)
        .translationY(translationY)
        .translationZ(translationZ)
        .setStartDelay(startDelay)
        .setDuration(duration)
        .setInterpolator(interpolator)
        .withEndAction({ doneCallback() })
        .start()
}

/**
 * The form the task editor calls: fades to toAlpha and moves to translationY (default: where the
 * view already is), after startDelay.
 */
fun View.animateView(
    toAlpha: Float,
    translationY: Float = this.translationY,
    startDelay: Long = 0L,
    duration: Long = 250L,
    onEnd: () -> Unit = {}
) {
    ViewCompat.animate(this)
        .alpha(toAlpha)
        .translationY(translationY)
        .setStartDelay(startDelay)
        .setDuration(duration)
        .withEndAction({ onEnd() })
        .start()
}

/**
 * The form the task dialogs call: fades this view's alpha to alpha over animDuration.
 */
fun View.animateView(alpha: Float, animDuration: Long, interpolator: Interpolator? = null, endAction: () -> Unit = {}) =
    animateFloat(alpha, animDuration, interpolator, endAction)

/**
 * The form the dialogs call: fades this view's alpha from its current value to alpha.
 */
fun View.animateFloat(alpha: Float, duration: Long, interpolator: TimeInterpolator? = null, doneCallback: () -> Unit = {}) =
    animateFloat(this.alpha, alpha, 0L, duration, interpolator, doneCallback) { this.alpha = it }

/**
 * The form the queue, draft and priority dialogs call: fades this view's alpha from its current
 * value to [to] after startDelay.
 */
fun View.animateFloat(to: Float, startDelay: Long = 0L, duration: Long, interpolator: TimeInterpolator? = null, endAction: () -> Unit = {}) =
    animateFloat(this.alpha, to, startDelay, duration, interpolator, endAction) { this.alpha = it }
