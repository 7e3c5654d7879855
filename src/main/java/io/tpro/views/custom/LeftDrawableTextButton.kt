/*
 * A button that draws a bitmap icon to the left of its text and shifts both so the icon, the
 * margin and the text together sit centered horizontally. The drawable named in XML is rasterized
 * once at construction into a bitmap of its intrinsic size. onDraw scales that bitmap into a
 * vertically centered square of iconSize pixels.
 */
package io.tpro.views.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import io.tpro.views.R

class LeftDrawableTextButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    private var iconMargin = 0
    private var iconSize = 0
    /**
     * Null when no icon could be built; then only the shifted text is drawn.
     */
    private var iconBitmap: Bitmap? = null
    private val iconBounds = Rect()

    init {
        readAttributes(attrs)
    }

    private fun TypedArray.readIconMargin() = getDimensionPixelSize(R.styleable.LeftDrawableTextButton_iconMargin, 0)

    private fun TypedArray.readIconRes() = getResourceId(R.styleable.LeftDrawableTextButton_iconDrawable, 0)

    private fun TypedArray.readIconSize() = getDimensionPixelSize(R.styleable.LeftDrawableTextButton_iconSize, 0)

    private fun readAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.LeftDrawableTextButton)
            .apply {
                iconMargin = readIconMargin()
                iconSize = readIconSize()
                val iconDrawableRes = readIconRes()

                // A missing resource, or a drawable without intrinsic size such as a plain color,
                // throws here and leaves the icon null.
                iconBitmap = try {
                    val drawable = ResourcesCompat.getDrawable(
                        this@LeftDrawableTextButton.resources,
                        iconDrawableRes,
                        null
                    )!!
                    val bitmap = Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    bitmap?.let {
                        val canvas = Canvas(it)
                        drawable.setBounds(0, 0, canvas.width, canvas.height)
                        drawable.draw(canvas)
                        it
                    }
                } catch (ex: Exception) {
                    null
                }
            }
            .recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Half of icon plus margin moves the text right so the whole group is centered. Example:
        // width 200, text 80, icon 24, margin 8 give a shift of 16 and an icon left edge of 100 -
        // 40 - 24 - 8 = 28, so the icon lands at 44 to 68 on screen and the text at 76 to 156,
        // with the 8px margin between.
        val shift = (iconSize + iconMargin) / 2

        canvas.save()
        canvas.translate(shift.toFloat(), 0F)

        super.onDraw(canvas)

        iconBitmap?.also {
            val textWidth = paint.measureText(text.toString())
            // The formula takes the text as one line centered in the view; the value is the icon's
            // left edge, not its center.
            val bitmapCenterX = (width / 2f - textWidth / 2 - iconSize - iconMargin).toInt()

            iconBounds.set(
                bitmapCenterX,
                height / 2 - iconSize / 2,
                bitmapCenterX + iconSize,
                height / 2 - iconSize / 2 + iconSize
            )
            canvas.drawBitmap(it, null, iconBounds, null)
        }

        // Undoes the translation so later drawing on this canvas is unshifted.
        canvas.restore()
    }
}
