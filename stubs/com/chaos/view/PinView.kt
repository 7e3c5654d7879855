// Stand-in for com.chaos:pinview's PinView, which no registry here serves: an edit text for a short
// numeric code that shows one cell per digit with a line under each. Members are those the app
// calls (itemCount, currentLineColor, setLineColor); the rest is EditText's own.
package com.chaos.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** Number of cells; a layout may set it with android:maxLength, else 4. */
    val itemCount: Int = attrs?.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_ITEMS)
        ?.takeIf { it > 0 } ?: DEFAULT_ITEMS

    /** The colour the cell lines are drawn with now. */
    var currentLineColor: Int = currentTextColor
        private set

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    init {
        filters = arrayOf(InputFilter.LengthFilter(itemCount))
        if (attrs?.getAttributeValue(ANDROID_NS, "inputType") == null) {
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        isCursorVisible = false
        background = null
    }

    fun setLineColor(color: Int) {
        currentLineColor = color
        invalidate()
    }

    private val cellWidth: Float get() = textSize * 1.6f
    private val cellGap: Float get() = textSize * 0.5f
    private val lineHeight: Float get() = maxOf(2f, textSize / 12f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (itemCount * cellWidth + (itemCount - 1) * cellGap).toInt() + paddingLeft + paddingRight
        val h = (cellWidth + lineHeight).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val text = text?.toString().orEmpty()
        val textPaint = paint.apply { color = currentTextColor; textAlign = Paint.Align.CENTER }
        linePaint.color = currentLineColor
        val bottom = height - paddingBottom.toFloat()
        val baseline = bottom - lineHeight - (cellWidth - textSize) / 2
        for (i in 0 until itemCount) {
            val left = paddingLeft + i * (cellWidth + cellGap)
            canvas.drawRect(left, bottom - lineHeight, left + cellWidth, bottom, linePaint)
            if (i < text.length) {
                val shown = if (isPasswordInput()) "\u2022" else text[i].toString()
                canvas.drawText(shown, left + cellWidth / 2, baseline, textPaint)
            }
        }
    }

    private fun isPasswordInput(): Boolean {
        val variation = inputType and InputType.TYPE_MASK_VARIATION
        return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD ||
            variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        const val DEFAULT_ITEMS = 4
    }
}
