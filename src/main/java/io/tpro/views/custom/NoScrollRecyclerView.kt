package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoScrollRecyclerView : RecyclerView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // Move events are swallowed so the list cannot be scrolled by touch
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean =
        if (event != null && event.action != MotionEvent.ACTION_MOVE) super.dispatchTouchEvent(event) else true
}
