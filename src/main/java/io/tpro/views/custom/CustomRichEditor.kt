/*
 * A rich text editor that hands itself to an optional callback whenever it intercepts a touch,
 * then leaves touch handling to the base editor.
 */
package io.tpro.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.ui.editor.RichEditorCallback
import jp.wasabeef.richeditor.RichEditor

class CustomRichEditor(context: Context?, set: AttributeSet?) : RichEditor(context, set) {
  var customRichEditorCallback: RichEditorCallback? = null

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    // Runs on every intercepted touch event, not once, so the callback can fire many times.
    customRichEditorCallback?.onRichEditorReady(this)
    return super.onInterceptTouchEvent(ev)
  }
}
