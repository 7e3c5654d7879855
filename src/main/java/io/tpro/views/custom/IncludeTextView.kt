/*
 * A text view that draws a pill-shaped background in the color set in XML behind its text. Each
 * measure pass rebuilds the shape from the measured size: the radius is half the height, and a
 * rectangle spans the two circle centers. When the measured height is not positive, the
 * layout_height attribute is used instead.
 */
package io.tpro.views.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.garmevex.speech.write.R

class IncludeTextView(context: Context, attrs: AttributeSet) :
  AppCompatTextView(context, attrs) {
  private val pillPaintLazy = lazy { Paint() }
  private val pillPaint: Paint by pillPaintLazy
  private var pillColor: Int = 0
  private var pillRadius: Float = 0f
  private var outline: Path? = null
  private var centerY: Float = 0f
  private var leftCenterX = 0f
  private var rightCenterX = 0f
  private var lastHeight: Float = 0f
  private var layoutHeight: Int = 0

  init {
    readAttributes(attrs)
  }

  /**
   * Example: a width of 120 and a height of 40 give a radius of 20, circle centers at 20 and 100,
   * a rectangle from 20 to 100 and centerY = 20. A height of zero or less leaves everything as it
   * was.
   */
  private fun updateOutline(width: Float, height: Float) {
    if (height <= 0) return

    pillRadius = height / 2f
    leftCenterX = pillRadius
    rightCenterX = width - pillRadius

    val outline = outline

    // Reuses one Path across measure passes and creates it only the first time.
    if (outline == null) {
      this.outline = Path()
    } else {
      outline?.reset()
    }
    this.outline?.addRect(leftCenterX, 0f, rightCenterX, height, Path.Direction.CW)
    centerY = pillRadius
  }

  private fun readRadius(typedArray: TypedArray): Float =
    typedArray.getDimension(R.styleable.IncludeTextView_pillRadius, 0f)

  private fun readColor(typedArray: TypedArray): Int =
    typedArray.getColor(R.styleable.IncludeTextView_pillColor, 0)

  private fun readAttributes(attrs: AttributeSet) {
    val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.IncludeTextView)
    pillColor = readColor(typedArray)
    // Replaced by half the height once updateOutline runs with a positive height.
    pillRadius = readRadius(typedArray)

    typedArray.recycle()

    val layoutHeightAttrs = intArrayOf(android.R.attr.layout_height)
    context.obtainStyledAttributes(attrs, layoutHeightAttrs).apply {
      layoutHeight = getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT)
      recycle()
    }

    pillPaint.color = pillColor
    pillPaint.isAntiAlias = true
  }

  /**
   * The pill is painted before super.onDraw, so the text is drawn over it.
   */
  override fun onDraw(canvas: Canvas) {
    outline?.let { canvas?.drawPath(it, pillPaint) }

    canvas?.drawCircle(leftCenterX, centerY, pillRadius, pillPaint)
    canvas?.drawCircle(rightCenterX, centerY, pillRadius, pillPaint)

    super.onDraw(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    val width = measuredWidth.toFloat()
    val height = measuredHeight.toFloat()

    // A height of zero or less falls back to the layout_height value; WRAP_CONTENT or MATCH_PARENT
    // are negative there, so updateOutline does nothing.
    if (height <= 0) {
      val cached = layoutHeight.toFloat()
      if (cached != height) {
        lastHeight = cached
        updateOutline(width, cached)
      }
    } else if (height != lastHeight) {
      lastHeight = height
      updateOutline(width, height)
    }

    // Rebuilds the outline with the measured size on every pass, whatever the branches above did.
    updateOutline(width, height)
  }
}
