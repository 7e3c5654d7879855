package util

import android.animation.ValueAnimator
import androidx.cardview.widget.CardView

/**
 * Sets the card's corner radius to each value of the animation it listens to.
 */
class PlaybackInjector(private val card: CardView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        card.radius = animation.animatedValue as Float
    }
}
