/*
 * An image button that draws three dots stacked vertically at its center, with paints chosen by
 * the current priority. Radius, spacing and four colors come from XML attributes and become four
 * paints in init. The per-priority paint sets come lazily, on first draw, from a provider built
 * with this button. setPriority stores the level and redraws, onLayout keeps the center at the
 * middle of the view, and geometry and colors travel through SavedState.
 */
package io.tpro.views.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.garmevex.dictate.rules.domain.model.event.Priority
import io.tpro.priority.PriorityColors
import paint.PaintFactory
import io.tpro.views.R

class PriorityButton(context: Context, attributeSet: AttributeSet?) : AppCompatImageButton(context, attributeSet) {

    private var centerX = 0f
    private var centerY = 0f
    /**
     * Starts as NORMAL and changes only through setPriority; it is not written to SavedState.
     */
    private var priority: Priority = Priority.NORMAL
    /**
     * In pixels once read from XML; 10 is used when the attribute is absent.
     */
    private var radius = 10f
    private var spacing = 0f
    private var firstColor: Int = Color.GRAY
    /**
     * Internal so other code in this module can read the paints; initPaints replaces these default
     * instances.
     */
    internal var firstPaint = Paint()
    private var secondColor: Int = Color.BLACK
    internal var secondPaint = Paint()
    private var thirdColor: Int = Color.BLACK
    internal var thirdPaint = Paint()
    private var fourthColor: Int = Color.BLACK
    internal var fourthPaint = Paint()
    /**
     * Computed once, at first access in onDraw; pickColors reads indices 0 to 3, so the provider
     * must return at least four entries.
     */
    private val priorityColors: Array<PriorityColors> by lazy(PriorityButtonColorsProvider(this))

    init {
        readAttributes(attributeSet)
        initPaints()
    }

    private fun TypedArray.readRadius() = getDimension(R.styleable.PriorityButton_radius, 10f)

    /**
     * Defaults to the radius already read, so readRadius must run first; with both at 10, the dot
     * centers are 10 apart at radius 10 and each dot overlaps its neighbour.
     */
    private fun TypedArray.readSpacing() = getDimension(R.styleable.PriorityButton_spacing, radius)

    private fun TypedArray.readFirstColor() = getColor(R.styleable.PriorityButton_firstColor, Color.GRAY)

    private fun TypedArray.readSecondColor() = getColor(R.styleable.PriorityButton_secondColor, Color.BLACK)

    private fun TypedArray.readThirdColor() = getColor(R.styleable.PriorityButton_thirdColor, Color.BLACK)

    private fun TypedArray.readFourthColor() = getColor(R.styleable.PriorityButton_fourthColor, Color.BLACK)

    private fun readAttributes(attrs: AttributeSet?) {
        // If reading throws, the fields keep what they held: defaults, or the values read before
        // the failure.
        try {
            context.obtainStyledAttributes(attrs, R.styleable.PriorityButton)
                .apply {
                    radius = readRadius()
                    spacing = readSpacing()
                    firstColor = readFirstColor()
                    secondColor = readSecondColor()
                    thirdColor = readThirdColor()
                    fourthColor = readFourthColor()
                }
                .recycle()
        } catch (ex: Exception) {
            // Do nothing
        }
    }

    /**
     * Must run after readAttributes so the paints take the colors read from XML.
     */
    private fun initPaints() {
        firstPaint = createPaint(firstColor)
        secondPaint = createPaint(secondColor)
        thirdPaint = createPaint(thirdColor)
        fourthPaint = createPaint(fourthColor)
    }

    private fun createPaint(color: Int) = PaintFactory.create().apply {
        this.color = color
    }

    /**
     * Draws top, center and bottom dots; for example, height 60 and spacing 10 put their centers
     * at y 20, 30 and 40.
     */
    private fun Canvas.drawPriority(colors: PriorityColors) {
        drawTopDot(colors.topPaint())
        drawCenterDot(colors.centerPaint())
        drawBottomDot(colors.bottomPaint())
    }

    private fun Canvas.drawDot(paint: Paint, centerY: Float) = drawCircle(centerX, centerY, radius, paint)

    private fun Canvas.drawTopDot(paint: Paint) = drawDot(paint, centerY - spacing)

    private fun Canvas.drawCenterDot(paint: Paint) = drawDot(paint, centerY)

    private fun Canvas.drawBottomDot(paint: Paint) = drawDot(paint, centerY + spacing)

    /**
     * Maps each priority to a fixed position in priorityColors, NONE first through URGENT last.
     */
    private fun pickColors(priority: Priority) =
        when (priority) {
            Priority.NONE -> priorityColors[0]
            Priority.NORMAL -> priorityColors[1]
            Priority.HIGH -> priorityColors[2]
            Priority.URGENT -> priorityColors[3]
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.drawPriority(pickColors(priority))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputed on every layout so the dots follow size changes; both stay 0 until the first
        // layout.
        centerX = width / 2f
        centerY = height / 2f
    }

    /**
     * Returns null, saving nothing of this view, when the superclass state is null.
     */
    override fun onSaveInstanceState(): Parcelable? =
        super.onSaveInstanceState()?.let {
            SavedState(it).apply {
                setFirstColor(this@PriorityButton.firstColor)
                setSecondColor(this@PriorityButton.secondColor)
                setThirdColor(this@PriorityButton.thirdColor)
                setFourthColor(this@PriorityButton.fourthColor)
                setRadius(this@PriorityButton.radius)
                setCenterX(this@PriorityButton.centerX)
                setCenterY(this@PriorityButton.centerY)
                setSpacing(this@PriorityButton.spacing)
            }
        }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Expects the state built by onSaveInstanceState; null or any other Parcelable fails this
        // cast.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        savedState.apply {
            this@PriorityButton.firstColor = getFirstColor()
            this@PriorityButton.secondColor = getSecondColor()
            this@PriorityButton.thirdColor = getThirdColor()
            this@PriorityButton.fourthColor = getFourthColor()
            this@PriorityButton.radius = getRadius()
            this@PriorityButton.centerX = getCenterX()
            this@PriorityButton.centerY = getCenterY()
            this@PriorityButton.spacing = getSpacing()
        }
    }

    /**
     * Carries the colors, radius, center and spacing of a PriorityButton through a Parcel, next to
     * the superclass state.
     */
    class SavedState : View.BaseSavedState {

        private var firstColor: Int = Color.GRAY
        private var secondColor: Int = Color.BLACK
        private var thirdColor: Int = Color.BLACK
        private var fourthColor: Int = Color.BLACK
        private var radius = 0f
        private var centerX = 0f
        private var centerY = 0f
        private var spacing = 0f


        constructor(superState: Parcelable): super(superState)

        /**
         * Reads the fields in the exact order writeToParcel writes them; changing one order
         * without the other shifts every later value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            firstColor = parcel.readInt()
            secondColor = parcel.readInt()
            thirdColor = parcel.readInt()
            fourthColor = parcel.readInt()
            radius = parcel.readFloat()
            centerX = parcel.readFloat()
            centerY = parcel.readFloat()
            spacing = parcel.readFloat()
        }

        fun getFirstColor() = firstColor

        fun getSecondColor() = secondColor

        fun getThirdColor() = thirdColor

        fun getFourthColor() = fourthColor

        fun getRadius() = radius

        fun getCenterX() = centerX

        fun getCenterY() = centerY

        fun getSpacing() = spacing

        fun setFirstColor(firstColor: Int) {
            this.firstColor = firstColor
        }

        fun setSecondColor(secondColor: Int) {
            this.secondColor = secondColor
        }

        fun setThirdColor(thirdColor: Int) {
            this.thirdColor = thirdColor
        }

        fun setFourthColor(fourthColor: Int) {
            this.fourthColor = fourthColor
        }

        fun setRadius(radius: Float) {
            this.radius = radius
        }

        fun setCenterX(centerX: Float) {
            this.centerX = centerX
        }

        fun setCenterY(centerY: Float) {
            this.centerY = centerY
        }

        fun setSpacing(spacing: Float) {
            this.spacing = spacing
        }

        /**
         * The superclass part goes first, matching the super(parcel) read in the Parcel
         * constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest?.apply {
                writeInt(firstColor)
                writeInt(secondColor)
                writeInt(thirdColor)
                writeInt(fourthColor)
                writeFloat(radius)
                writeFloat(centerX)
                writeFloat(centerY)
                writeFloat(spacing)
            }
        }

        override fun describeContents() = 0

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> = object : Parcelable.Creator<SavedState?> {

                override fun createFromParcel(source: Parcel) = SavedState(source)

                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    /**
     * invalidate schedules onDraw, which then picks the paint set for the new level.
     */
    fun setPriority(priority: Priority) {
        this.priority = priority
        invalidate()
    }

    companion object
}
