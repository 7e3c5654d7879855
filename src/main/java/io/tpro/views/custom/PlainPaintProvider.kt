/*
 * Returns a fresh, unconfigured Paint from the no-argument constructor on every call.
 */
package io.tpro.views.custom

import android.graphics.Paint

internal object PlainPaintProvider : () -> Paint {

    override fun invoke(): Paint = Paint()
}
