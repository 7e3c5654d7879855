/*
 * An edit text that reports the back key to an optional listener while the keyboard is up, and
 * switches between a normal and an error look by changing its background drawable and text color.
 */
package io.tpro.views.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import listeners.BackButtonListener
import com.garmevex.speech.write.R

open class BackButtonTextInputEditText(context: Context, set: AttributeSet?) :
  TextInputEditText(context, set) {
  var callback: BackButtonListener? = null

  fun setNormalStyle() {
    background = ContextCompat.getDrawable(context, R.drawable.bg_text_input_normal)
    setTextColor(Color.BLACK)

    // Redraws and re-measures, since a new background drawable can bring different padding.
    invalidate()
    requestLayout()
  }

  fun setErrorStyle() {
    background = ContextCompat.getDrawable(context, R.drawable.bg_text_input_error)
    setTextColor(Color.RED)

    invalidate()
    requestLayout()
  }

  override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
    // Matches every back key event, down or up, and skips a null event; the event goes to this
    // view first, then to the listener, and the base method still receives it.
    if (event?.keyCode == KeyEvent.KEYCODE_BACK) {

      dispatchKeyEvent(event)

      callback?.onBackPressed()
    }
    return super.onKeyPreIme(keyCode, event)
  }
}
