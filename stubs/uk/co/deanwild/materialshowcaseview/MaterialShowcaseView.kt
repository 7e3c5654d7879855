// Stand-in for deanwild's MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), which no
// registry here serves: an overlay over the activity that dims everything but a circle around a
// target view and shows a text (and a dismiss button) beside it. A single-use showcase is recorded
// in the shared preferences "material_showcaseview_prefs" under "status_<id>" (non-zero once
// dismissed) and not shown again. Members are those the app calls.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class MaterialShowcaseView(context: Context) : FrameLayout(context) {

    private var target: View? = null
    private var shapePadding = 0
    private var delayMillis = 0L
    private var dismissOnTouch = false
    private var targetTouchable = false
    private var overNavigationBar = false
    private var singleUseId: String? = null
    private val listeners = mutableListOf<IShowcaseListener>()

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xDD000000.toInt() }
    private val hole = RectF()
    private val holePath = Path()
    private val contentText = TextView(context).apply { setTextColor(Color.WHITE); textSize = 18f }
    private val dismissButton = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 16f
        isAllCaps = true
        visibility = GONE
        setOnClickListener { hide() }
    }
    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(contentText)
        addView(dismissButton, LinearLayout.LayoutParams(WRAP, WRAP).apply { gravity = Gravity.END })
    }
    private var host: Activity? = null
    private val showRunnable = Runnable { attach() }

    init {
        addView(content, LayoutParams(MATCH, WRAP))
    }

    fun addShowcaseListener(listener: IShowcaseListener) {
        listeners.add(listener)
    }

    /** Removes the showcase (or cancels a pending one); a single-use one that was shown is recorded as done. */
    fun hide() {
        host?.window?.decorView?.removeCallbacks(showRunnable)
        val parent = parent as? ViewGroup ?: return
        singleUseId?.let { prefs().edit().putInt("status_$it", STATUS_DONE).apply() }
        parent.removeView(this)
        listeners.toList().forEach { it.onShowcaseDismissed(this) }
    }

    private fun prefs() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun hasFired(): Boolean = singleUseId?.let { prefs().getInt("status_$it", 0) != 0 } ?: false

    private fun show(activity: Activity): MaterialShowcaseView {
        host = activity
        if (!hasFired()) activity.window.decorView.postDelayed(showRunnable, delayMillis)
        return this
    }

    private fun attach() {
        val activity = host ?: return
        if (parent != null || hasFired() || activity.isFinishing) return
        val decor = activity.window.decorView as ViewGroup
        val parentView: ViewGroup = if (overNavigationBar) decor else decor.findViewById(android.R.id.content) ?: decor
        // The stub adds the overlay at once and removes it at once in hide(), with no fade; the
        // library fades the showcase in and out by default.
        parentView.addView(this, ViewGroup.LayoutParams(MATCH, MATCH))
        listeners.toList().forEach { it.onShowcaseDisplayed(this) }
    }

    /** The target's circle, in this view's coordinates. */
    private fun updateHole() {
        val t = target
        hole.setEmpty()
        if (t == null || !t.isAttachedToWindow) return
        val mine = IntArray(2).also { getLocationInWindow(it) }
        val theirs = IntArray(2).also { t.getLocationInWindow(it) }
        val cx = theirs[0] - mine[0] + t.width / 2f
        val cy = theirs[1] - mine[1] + t.height / 2f
        val r = maxOf(t.width, t.height) / 2f + shapePadding
        hole.set(cx - r, cy - r, cx + r, cy + r)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateHole()
        val h = content.measuredHeight
        val y = when {
            hole.isEmpty -> (height - h) / 2
            hole.centerY() < height / 2f -> hole.bottom.toInt()
            else -> hole.top.toInt() - h
        }.coerceIn(paddingTop, maxOf(paddingTop, height - paddingBottom - h))
        content.layout(paddingLeft, y, paddingLeft + content.measuredWidth, y + h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        updateHole()
        holePath.reset()
        if (!hole.isEmpty) holePath.addOval(hole, Path.Direction.CW)
        holePath.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(holePath, maskPaint)
        super.dispatchDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (targetTouchable && hole.contains(event.x, event.y)) return false
        if (dismissOnTouch && event.action == MotionEvent.ACTION_DOWN) hide()
        return true
    }

    class Builder(private val activity: Activity) {
        private val view = MaterialShowcaseView(activity)

        fun setTarget(target: View?): Builder = apply { view.target = target }
        fun setMaskColour(colour: Int): Builder = apply { view.maskPaint.color = colour }
        fun setContentText(text: CharSequence?): Builder = apply { view.contentText.text = text }
        fun setContentText(resId: Int): Builder = setContentText(activity.getText(resId))
        fun setDismissText(resId: Int): Builder = apply {
            view.dismissButton.text = activity.getText(resId)
            view.dismissButton.visibility = VISIBLE
        }
        fun setDismissOnTouch(dismiss: Boolean): Builder = apply { view.dismissOnTouch = dismiss }
        /** Touches on the target reach the target instead of the showcase. */
        fun setTargetTouchable(touchable: Boolean): Builder = apply { view.targetTouchable = touchable }
        fun setDelay(millis: Int): Builder = apply { view.delayMillis = millis.toLong() }
        fun setShapePadding(padding: Int): Builder = apply { view.shapePadding = padding }
        /** Covers the whole window (with the navigation bar) rather than the content area. */
        fun renderOverNavigationBar(): Builder = apply { view.overNavigationBar = true }
        /** Shows it only if no showcase with this id was dismissed before. */
        fun singleUse(id: String): Builder = apply { view.singleUseId = id }
        fun show(): MaterialShowcaseView = view.show(activity)
    }

    private companion object {
        const val PREFS = "material_showcaseview_prefs"
        const val STATUS_DONE = -1
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
