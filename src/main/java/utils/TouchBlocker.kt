package utils

import android.view.WindowManager
import androidx.fragment.app.Fragment

/**
 * While blocked, the fragment's window takes no touches. Does nothing without an activity.
 */
fun Fragment.blockTouches(block: Boolean) {
    val window = activity?.window ?: return
    if (block) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
