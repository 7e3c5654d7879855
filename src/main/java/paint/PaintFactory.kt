package paint

import android.graphics.Paint

/** Builds the views' paints: each call a new anti-aliased Paint. */
object PaintFactory {
  fun create(): Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
