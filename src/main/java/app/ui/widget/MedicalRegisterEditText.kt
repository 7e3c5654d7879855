package app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import io.tpro.views.custom.RightButtonTextInputEditText

/**
 * The register-number field of a variant whose numbers carry a fixed prefix: the prefix is drawn
 * before the typed text and is not part of it.
 */
class MedicalRegisterEditText(context: Context, attrs: AttributeSet?) : RightButtonTextInputEditText(context, attrs) {

    private var prefix = ""
    private var basePaddingLeft = paddingLeft

    fun setPrefix(prefix: String) {
        this.prefix = prefix
        setPadding(basePaddingLeft + paint.measureText(prefix).toInt(), paddingTop, paddingRight, paddingBottom)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (prefix.isNotEmpty()) {
            canvas.drawText(prefix, (basePaddingLeft + scrollX).toFloat(), baseline.toFloat(), paint)
        }
    }
}
