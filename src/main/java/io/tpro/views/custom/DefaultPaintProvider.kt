/*
 * Each invocation returns a new Paint from the no-argument constructor.
 */
package io.tpro.views.custom

import android.graphics.Paint

internal object DefaultPaintProvider : () -> Paint {

    override fun invoke(): Paint = Paint()
}
