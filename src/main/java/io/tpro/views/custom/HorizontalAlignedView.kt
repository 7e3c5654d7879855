/*
 * Draws a horizontal pill, made of two circles joined by a rectangle, behind a row of Mipmap
 * images. setMipmaps renders the images side by side into one cached bitmap and stretches the
 * pill's right end to the row's width. onMeasure keeps the height-based geometry current. Pill
 * color, radius, spacing and padding come from XML, and the layout_height attribute is the height
 * used before the view has been measured.
 */
package io.tpro.views.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import mipmaps.Mipmap
import mipmaps.MipmapCache
import com.garmevex.speech.write.R

class HorizontalAlignedView(context: Context, attrs: AttributeSet) : View(context, attrs) {
  private val pillPaintLazy = lazy { Paint() }
  private val pillPaint: Paint by pillPaintLazy
  private var pillColor: Int = 0
  private var pillRadius: Float = 0f
  private var itemSpacing: Float = 0f
  private var padding: Float = 0f
  private var contentHeight: Float = 0f
  private var contentRect: RectF? = null
  private var centerY: Float = 0f
  private var startX = 0f
  private var endX = 0f
  private var mipmapCount = 0
  private var cachedBitmap: Bitmap? = null
  private var lastHeight: Float = 0f
  private var layoutHeight: Int = 0
  private var verticalOffset: Float = 0f
  private var bitmapTop: Float = 0f
  /**
   * Factory passed to MipmapCache; it renders a mipmap at contentHeight, so contentHeight must be
   * set before any bitmap is requested.
   */
  private val bitmapCache: (Mipmap) -> Bitmap = { mipmap -> mipmap.toBitmap(context, contentHeight) }

  init {
    readAttributes(attrs)
  }

  /**
   * Fills startX, endX and centerY only while they are still zero, so the first computed values
   * stay. Example: radius 10, spacing 20, padding 4 and three items give endX = 20 + 40 + 8 = 68.
   * contentRect is rebuilt on every call.
   */
  private fun updateGeometry(height: Float) {
    if (height <= 0) return

    val n = mipmapCount
    val itemsAfter = max(n - 1, 0)

    if (startX == 0f) startX = pillRadius
    if (endX == 0f) {
      endX = (pillRadius * 2) + (itemSpacing * itemsAfter)
      endX += if (itemsAfter > 0) padding * itemsAfter else 0f
    }
    if (centerY == 0f) centerY = height / 2f
    contentRect = RectF(startX, 0f, endX, height)
  }

  private fun readRadius(typedArray: TypedArray): Float =
    typedArray.getDimension(R.styleable.HorizontalAlignedView_pillRadius, 0f)

  private fun readPadding(typedArray: TypedArray): Float =
    typedArray.getDimension(R.styleable.HorizontalAlignedView_padding, 0f)

  private fun readItemSpacing(typedArray: TypedArray): Float =
    typedArray.getDimension(R.styleable.HorizontalAlignedView_itemSpacing, 0f)

  private fun readPillColor(typedArray: TypedArray): Int =
    typedArray.getColor(R.styleable.HorizontalAlignedView_pillColor, 0)

  private fun readAttributes(attrs: AttributeSet) {
    val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalAlignedView)
    pillColor = readPillColor(typedArray)
    pillRadius = readRadius(typedArray)
    itemSpacing = readItemSpacing(typedArray)
    padding = readPadding(typedArray)

    typedArray.recycle()

    val layoutHeightAttrs = intArrayOf(android.R.attr.layout_height)
    context.obtainStyledAttributes(attrs, layoutHeightAttrs).apply {
      // Falls back to WRAP_CONTENT; that value and MATCH_PARENT are both negative, and
      // updateGeometry ignores them.
      layoutHeight = getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT)
      recycle()
    }

    pillPaint.color = pillColor
    pillPaint.isAntiAlias = true
    // Height of the image strip. It must be positive, or the Bitmap.createBitmap call in
    // setMipmaps throws.
    contentHeight = itemSpacing - padding
    verticalOffset = pillRadius - padding
  }

  /**
   * Frees the strip and drops the rectangle; onDraw then draws only the two end circles.
   */
  fun clearBitmap() {
    cachedBitmap?.recycle()
    cachedBitmap = null
    contentRect = null
    invalidate()
  }

  /**
   * Uses the measured height, or the layout_height value before measurement, to refresh the
   * geometry. The images are looked up twice: once to add up their widths and size the strip, then
   * again to draw each one at its left offset, centered vertically in the strip. Afterwards endX
   * is moved so that the pill ends where the images end.
   */
  fun setMipmaps(vararg mipmaps: Mipmap) {
    if (mipmaps.isEmpty()) {
      clearBitmap()
      return
    }

    mipmapCount = mipmaps.size

    val height = measuredHeight.toFloat()

    if (height <= 0) {
      val cached = layoutHeight.toFloat()
      if (cached != lastHeight) {
        lastHeight = cached
        updateGeometry(cached)
      }
    } else if (height != lastHeight) {
      lastHeight = height
      updateGeometry(height)
    }

    var totalContentWidth = 0f
    for (mipmap in mipmaps) {
      val bitmap = MipmapCache.getBitmap(mipmap, bitmapCache)
      totalContentWidth += bitmap.width.toFloat()
    }

    endX = startX + totalContentWidth
    contentRect = RectF(startX, 0f, endX, height)

    // The old strip is recycled before it is replaced, so only one cached bitmap stays alive.
    cachedBitmap?.recycle()
    cachedBitmap = Bitmap.createBitmap(totalContentWidth.toInt(), contentHeight.toInt(),
      Bitmap.Config.ARGB_8888)
    val bitmapCanvas = Canvas(cachedBitmap!!)

    // Centers the strip vertically. Example: a height of 48 and a strip height of 16 put its top
    // at 16.
    bitmapTop = lastHeight / 2f - contentHeight / 2f
    var left = 0f
    for (mipmap in mipmaps) {
      val bitmap = MipmapCache.getBitmap(mipmap, bitmapCache)
      bitmapCanvas.drawBitmap(bitmap, left, (contentHeight - bitmap.height) / 2f, null)
      left += bitmap.width
    }
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    canvas?.drawCircle(startX, centerY, pillRadius, pillPaint)
    canvas?.drawCircle(endX, centerY, pillRadius, pillPaint)
    contentRect?.let { canvas?.drawRect(it, pillPaint) }

    // The strip starts at the left circle's center, inside the rounded end.
    cachedBitmap?.let { canvas?.drawBitmap(it, startX, bitmapTop, null) }
  }

  /**
   * When the measured height changes, lastHeight and the strip's top offset are refreshed; the
   * final call rebuilds contentRect for the measured height.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    val height = measuredHeight.toFloat()

    if (height <= 0) {
      val cached = layoutHeight.toFloat()
      if (cached != height) {
        lastHeight = cached
        updateGeometry(cached)
      }
    } else if (height != lastHeight) {
      lastHeight = height
      bitmapTop = lastHeight / 2f - contentHeight / 2f
      updateGeometry(height)
    }

    updateGeometry(height)
  }
}
