/*
 * A ViewPager whose paging by touch and by keys can be switched off at runtime.
 */
package io.tpro.views.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * When false, touches are neither intercepted nor handled and key paging is refused, so child
     * views still get their own touches; page changes made from code are not affected.
     */
    var swipeEnabled: Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (swipeEnabled) super.onInterceptTouchEvent(event) else false
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        return if (swipeEnabled) super.executeKeyEvent(event) else false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (swipeEnabled) super.onTouchEvent(event) else false
    }
}
