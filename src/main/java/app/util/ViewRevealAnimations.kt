/*
 * Builds animators for showing and hiding a view but does not start them. createCircularReveal
 * makes a circular clip centred on (x, y). createFloatAnimator, also reached through
 * radiusAnimator, makes a float animation between a minimum dimension and a radius. Both return
 * null when the view is null or not attached to a window, so callers must check for null before
 * starting.
 */
package app.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

object ViewRevealAnimations {

    @TargetApi(21)
    fun createCircularReveal(view: View?, x: Int, y: Int, reveal: Boolean, duration: Long): Animator? {
        if (view == null) return null
        if (!view.isAttachedToWindow) return null
        val radius = computeRevealRadius(view, x, y).toFloat()
        // Revealing grows the circle from zero to the radius, and hiding runs the same values
        // backwards.
        val startRadius = if (reveal) 0f else radius
        val endRadius = if (reveal) radius else 0f
        val revealAnimator = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius)
        revealAnimator.interpolator = FastOutSlowInInterpolator()
        revealAnimator.duration = duration
        return revealAnimator
    }

    @TargetApi(21)
    fun createFloatAnimator(v: View?, minDimension: Float, radius: Float, showAnimation: Boolean): ValueAnimator? {
        if (v == null) return null
        if (!v.isAttachedToWindow) return null
        val floatAnimator = if (showAnimation) ValueAnimator.ofFloat(minDimension, radius) else ValueAnimator.ofFloat(radius, minDimension)
        // Showing decelerates toward the radius and hiding accelerates away from it; both take a
        // fixed 400 ms.
        if (showAnimation) floatAnimator.interpolator = DecelerateInterpolator(2f) else floatAnimator.interpolator = AccelerateInterpolator(2f)
        floatAnimator.duration = 400
        return floatAnimator
    }

    fun radiusAnimator(v: View?, minDimension: Float, radius: Float, showAnimation: Boolean): ValueAnimator? =
        createFloatAnimator(v, minDimension, radius, showAnimation)
}
