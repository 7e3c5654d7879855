/*
 * Each call returns a PaintFactory paint set to bold white at alpha 204, about 80 percent opacity.
 */
package io.tpro.views.custom

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import paint.PaintFactory

internal object WhiteBoldPaintProvider : () -> Paint {

    override fun invoke(): Paint = PaintFactory.create().also { paint ->
        paint.color = Color.WHITE
        paint.alpha = 204
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
}
