/*
 * A FrameLayout that paints a rounded rectangle filled with the color passed to setText, centers
 * uppercase text on it, and then draws its children on top. Corner radius and text size come from
 * XML attributes. hideText and showText switch the text on and off through the paint's alpha, so
 * setText can run at any time without resetting the visibility.
 */
package io.tpro.views.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import com.garmevex.speech.write.R

class FileFormatView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
  /**
   * The text paint starts white and fully opaque, so text shows until hideText is called.
   */
  private val textPaintLazy = lazy {
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.WHITE
      typeface = Typeface.DEFAULT_BOLD
    }
  }
  private val textPaint by textPaintLazy
  private val containerPaintLazy = lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
  private val containerPaint by containerPaintLazy
  private var cornerRadius: Float = 0f
  private val textBounds = Rect()
  private var text: String? = null

  init {
    readAttributes(attrs)
  }

  /**
   * A missing attribute gives 0, which means square corners; a missing text size likewise gives 0.
   */
  private fun readCornerRadius(typedArray: TypedArray): Float =
    typedArray.getDimension(R.styleable.FileFormatView_cornerRadius, 0f)

  private fun readTextSize(typedArray: TypedArray): Float =
    typedArray.getDimension(R.styleable.FileFormatView_textSize, 0f)

  private fun readAttributes(attrs: AttributeSet) {
    val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FileFormatView)
    cornerRadius = readCornerRadius(typedArray)
    textPaint.textSize = readTextSize(typedArray)

    typedArray.recycle()
  }

  private fun isTextHidden(): Boolean = textPaint.alpha == 0

  private fun setTextPaintAlphaTo(alpha: Int) {
    textPaint.alpha = alpha
  }

  fun hideText() {
    if (isTextHidden()) return

    setTextPaintAlphaTo(0)
    invalidate()
  }

  /**
   * The background and text are drawn before super.dispatchDraw, so any child views appear above
   * them.
   */
  override fun dispatchDraw(canvas: Canvas) {
    canvas?.let {
      it.save()

      val start = 0f
      val top = 0f
      val end = width.toFloat()
      val bottom = height.toFloat()

      it.drawRoundRect(start, top, end, bottom, cornerRadius, cornerRadius, containerPaint)

      text?.let { currentText ->
        if (currentText.isEmpty()) return@let

        // Uses the bounds measured in setText. Example: a width of 200 and a text width of 80 give
        // textX = 60; textY adds half the text height so the baseline sits near the vertical
        // center.
        val textX = width / 2f - textBounds.width() / 2f
        val textY = height / 2f + textBounds.height() / 2f

        it.drawText(currentText, textX, textY, textPaint)
      }

      it.restore()
    }

    super.dispatchDraw(canvas)
  }

  fun showText() {
    if (!isTextHidden()) return

    // 204 is 80% of 255, so the text comes back slightly translucent rather than fully opaque.
    setTextPaintAlphaTo(204)
    invalidate()
  }

  /**
   * Bounds are measured here with the current text size, so the centering in dispatchDraw depends
   * on this call.
   */
  fun setText(newText: String, rectColor: Int) {
    text = newText.uppercase()

    containerPaint.color = rectColor
    text?.let { currentText ->
      textPaint.getTextBounds(currentText, 0, currentText.length, textBounds)
    }

    invalidate()
  }
}
