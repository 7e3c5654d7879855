/*
 * Supplies a Paint from PaintFactory.create() each time it is invoked.
 */
package io.tpro.views.custom

import android.graphics.Paint
import paint.PaintFactory

internal object CorePaintProvider : () -> Paint {

    override fun invoke(): Paint = PaintFactory.create()
}
