package util

import android.animation.ValueAnimator
import android.view.View
import androidx.cardview.widget.CardView

/**
 * The three parts of a card's reveal, each driven by its own float animator: the corner radius,
 * the scale and the alpha follow the animated value.
 */
class RadiusUpdateListener(private val cardView: CardView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        cardView.radius = animation.animatedValue as Float
    }
}

class ScaleUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val scale = animation.animatedValue as Float
        view.scaleX = scale
        view.scaleY = scale
    }
}

class AlphaUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
