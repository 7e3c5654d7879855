/*
 * Builds four PriorityColors triples from the button's paints on every call, so paint changes on
 * the view show up next time.
 */
package io.tpro.views.custom

import io.tpro.priority.PriorityColors

internal class PriorityButtonColorsProvider(private val view: PriorityButton) : () -> Array<PriorityColors> {

    /**
     * The first entry uses only firstPaint, and later entries bring in secondPaint, thirdPaint,
     * then fourthPaint alone.
     */
    override fun invoke(): Array<PriorityColors> = arrayOf(
        PriorityColors(view.firstPaint, view.firstPaint, view.firstPaint),
        PriorityColors(view.firstPaint, view.firstPaint, view.secondPaint),
        PriorityColors(view.firstPaint, view.thirdPaint, view.thirdPaint),
        PriorityColors(view.fourthPaint, view.fourthPaint, view.fourthPaint)
    )
}
