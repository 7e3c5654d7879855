/*
 * Follows one vertical touch gesture against a threshold Y. Each onTouch latches whether a point
 * above the threshold (smaller y) and a point below it have been seen, and widens the lowest and
 * highest y recorded. Only once both sides have been crossed does pullProgress return nonzero: it
 * divides how far the highest y lies past the threshold by a step size taken from the recorded
 * range. reset restores the constructor state between gestures.
 */
package app.signature

import android.view.MotionEvent

class PullGestureTracker(private val startY: Int, private val threshold: Float) {

    private var topReached = false
    private var bottomReached = false

    private var maxY = 0f
    private var minY = startY.toFloat()

    private fun checkTop(event: MotionEvent) {
        if (!topReached) {
            topReached = isAboveThreshold(event)
        }
    }

    private fun checkBottom(event: MotionEvent) {
        if (!bottomReached) {
            bottomReached = isBelowThreshold(event)
        }
    }

    private fun trackMinY(event: MotionEvent) {
        if (event.y < minY) minY = event.y
    }

    private fun trackMaxY(event: MotionEvent) {
        if (event.y > maxY) maxY = event.y
    }

    /**
     * The range is split into steps with a floor of 1. A range of 300 over 10 steps gives 30,
     * while a range of 5 over 10 steps gives 0.5, which is raised to 1.
     */
    private fun computeStep(steps: Int): Float {
        val step = range() / steps

        return if (step < 1f) 1f else step // Can't divide by zero
    }

    private fun range(): Float = maxY - minY

    private fun pullDistance(): Float {
        return when {
            // For example, threshold 100 and maxY 250 give a distance of 150.
            topReached && bottomReached -> maxY - threshold
            else -> 0f
        }
    }

    private fun isAboveThreshold(event: MotionEvent): Boolean =
        event.y < threshold

    private fun isBelowThreshold(event: MotionEvent): Boolean =
        event.y > threshold

    /**
     * Fraction of scroll
     * @return fraction of scroll relative to [steps]
     */
    fun pullProgress(steps: Int) = pullDistance() / computeStep(steps)

    fun reset() {
        topReached = false
        bottomReached = false
        maxY = 0f
        minY = startY.toFloat()
    }

    fun onTouch(event: MotionEvent) {
        checkTop(event)
        checkBottom(event)
        trackMinY(event)
        trackMaxY(event)
    }
}
