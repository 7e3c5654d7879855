package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import editor.RichEditorContract
import listeners.RichEditorCallback

class CustomRichEditor(context: Context?, set: AttributeSet?) : RichEditorContract(context, set) {
  var customRichEditorCallback: RichEditorCallback? = null

  /**
   * Fires on every event seen here, possibly several per gesture; the interception result is left
   * to super.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    customRichEditorCallback?.onEditorTouched(this)
    return super.onInterceptTouchEvent(ev)
  }
}
