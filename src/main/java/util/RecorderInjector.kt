package util

import android.animation.ValueAnimator
import androidx.cardview.widget.CardView

/**
 * Scales the card in both directions by each value of the animation it listens to.
 */
class RecorderInjector(private val card: CardView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val scale = animation.animatedValue as Float
        card.scaleX = scale
        card.scaleY = scale
    }
}
