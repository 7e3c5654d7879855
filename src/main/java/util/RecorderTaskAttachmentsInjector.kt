package util

import android.animation.ValueAnimator
import androidx.cardview.widget.CardView

/**
 * Sets the card's alpha to each value of the animation it listens to.
 */
class RecorderTaskAttachmentsInjector(private val card: CardView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        card.alpha = animation.animatedValue as Float
    }
}
