package io.tpro.priority

import android.graphics.Paint

/**
 * The paints of a priority button's three dots, top to bottom.
 */
class PriorityColors(private val top: Paint, private val center: Paint, private val bottom: Paint) {

    fun topPaint(): Paint = top

    fun centerPaint(): Paint = center

    fun bottomPaint(): Paint = bottom
}
