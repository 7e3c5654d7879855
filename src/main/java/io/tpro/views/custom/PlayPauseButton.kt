/*
 * Draws a square, round play/pause control whose look follows two enums: an upload status and,
 * while the recording is uploaded or transcoding, a playback status. Callers push state through
 * updateStatus or updatePlayPauseStatus, which recolor the shared paints and start or stop frame
 * animations, and through updateDuration, updatePosition and updateTimerText, which set the timer
 * text drawn below the ball. onDraw then reads the same fields to choose what to paint, and it
 * relies on onLayout having computed the center, the triangle path, the pause bars and the
 * progress ring bounds. Three animations (buffering circles, progress arc, icon rotation) post
 * runnables on one Handler field that is replaced each time one of them starts. Holding the button
 * while playing or paused turns into a drag-to-seek gesture reported to the callback.
 */
package io.tpro.views.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import callback.BaseView
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.model.readCompatBoolean
import com.garmevex.dictate.rules.domain.model.writeCompatBoolean
import io.tpro.views.R
import time.DurationFormat
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Takes both a Context and an AttributeSet, so it is inflated from XML; the attributes are read in
 * init before any paint is built.
 */
class PlayPauseButton(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatButton(context, attrs) {
    /**
     * Together with uploadStatus this selects the branch in updateStatus and onDraw; the upload
     * status is checked first, and this value only matters when the upload status is UPLOADED or
     * TRANSCODING.
     */
    private var playPauseStatus: PlayPauseStatus = PlayPauseStatus.INIT
    private var uploadStatus: UploadStatus = UploadStatus.NOT_READY

    /**
     * Paints are created once in init; updateStatus later changes their colors in place rather
     * than replacing them, and onLayout sets the stroke width of the two progress paints.
     */
    private lateinit var _ballPaint: Paint
    private lateinit var _bufferingPaintFirst: Paint
    private lateinit var _bufferingPaintSecond: Paint
    private lateinit var _timerPaint: Paint
    private lateinit var _roundedTimer: Paint
    private lateinit var _roundedTimerEraser: Paint
    private lateinit var _playPaint: Paint
    private lateinit var _errorPaint: Paint
    private lateinit var _draftPaint: Paint
    private lateinit var _progressBarPaint: Paint
    private lateinit var _progressBarBackgroundPaint: Paint

    /**
     * Pause bars and timer rectangles are filled in onLayout; lazy creation gives each one
     * instance that is mutated in place.
     */
    private val _timerRect: RectF by lazy { RectF() }
    private val _timerRectEraser: RectF by lazy { RectF() }
    private val _pauseLeftRect: RectF by lazy { RectF() }
    private val _pauseRightRect: RectF by lazy { RectF() }

    /**
     * These defaults are overwritten by readStyledAttributes whenever the matching XML attribute
     * is present.
     */
    private var ballColor = Color.BLACK
    private var ringColor = Color.BLACK
    private var tintColor = Color.BLACK
    private var iconColor = Color.BLACK
    private var borderColor = Color.BLACK
    private var timerColor = Color.BLACK
    private var activeColor = Color.BLACK

    private var uploadBallColor = Color.GREEN
    private var uploadTimerColor = Color.RED

    private var errorBallColor = Color.BLUE
    private var bufferingFirstColor = Color.RED
    private var bufferingSecondColor = Color.GREEN

    /**
     * Radius of the central ball in pixels; it is also the size limit of each buffering circle and
     * the base for the progress ring bounds and the timer text baseline.
     */
    var ballRadius = 0f

    /**
     * Horizontal center, also used as the vertical center in drawing and touch handling because
     * onMeasure reports equal width and height.
     */
    private var centerX = 0f
    private var timerSpacing = 0f
    private var timerOffset = 0f
    private var textX = 0f
    private var textY = 0f
    private var timerRectLeft = 0f
    private var timerRectTop = 0f
    private var timerRectRight = 0f
    private var timerRectBottom = 0f
    private var timerInset = 10f
    private var timerGap = 2f
    private var timerEraserLeft = 0f
    private var timerEraserTop = 0f
    private var timerEraserRight = 0f
    private var timerEraserBottom = 0f
    private var barHeight = 10f
    private var barWidth = 10f
    private var barSpacing = 2f

    private lateinit var _animationHandler: Handler
    /**
     * Buffering runnable; non-null only while that animation exists, and onAttachedToWindow
     * reposts it when set.
     */
    private var animationRunnable: Runnable? = null

    private var progressAnimationRunnable: Runnable? = null

    /**
     * bufferingFlag flips each time a buffering circle restarts and decides which circle onDraw
     * paints on top; animationFlag lets the second circle start growing once the first has passed
     * half the ball radius.
     */
    private var bufferingFlag = false
    private var animationFlag = false
    /**
     * Read by the buffering runnable on every frame; clearing it makes the next frame stop
     * reposting, and updateStatus checks it so a second runnable is not started.
     */
    private var animationRunning = false
    private var bufferingRadiusFirst = 0f
    private var bufferingRadiusSecond = 0f

    private var errorBitmap: Bitmap? = null
    private var draftBitmap: Bitmap? = null

    /**
     * Angle in degrees for the rotated upload or error icon; it starts at 90 and decreases by
     * rotationIncrement per frame.
     */
    private var rotationAngle = 90f
    private var rotationIncrement = 5f

    /**
     * Public so the host can read it; clearing it lets the rotation runnable finish its current
     * frame without posting another.
     */
    var uploadAngleAnimatorRunning = false
    private var iconRotationRunnable: Runnable? = null

    /**
     * Recording length in milliseconds from updateDuration; the seek gesture scales it by the drag
     * fraction.
     */
    private var duration = 0L
    private var durationText: String? = null

    private lateinit var _trianglePath: Path
    /**
     * Half-extent of the play triangle in pixels; -1 only until readStyledAttributes replaces it
     * with the attribute or 13.
     */
    private var triangleSize = -1
    private var trianglePoints = arrayOf<PointF>()

    private var progressAnimationRunning = false

    private var rect: RectF? = null
    private var progressPadding = 0f
    private var progressStrokeWidth = 0f

    private var progressBackgroundColor = Color.GRAY
    private var progressActiveColor = Color.BLACK

    /**
     * Sweep of the active progress arc in degrees, from 0 to 360, measured from the bottom of the
     * ring.
     */
    private var progressAngle = 0f

    /**
     * True from the moment the long-press runnable fires until the finger lifts; while set,
     * dispatchTouchEvent sends every event straight to onTouchEvent.
     */
    private var longPressActive = false
    /**
     * Drag distance in pixels that maps to the whole recording; computed lazily from the parent's
     * width and kept once nonzero.
     */
    private var maxOffset = 0
    /**
     * Holds the Handler carrying the pending long-press runnable so it can be cancelled on release
     * or on the next touch.
     */
    private var longPressHandler: Handler? = null

    var callback: BaseView? = null

    /**
     * Declared without initializer, so it has to be assigned in init.
     */
    private val longPressRunnable: Runnable

    init {
        // Attributes are read first because every init*Paint call copies colors from the fields
        // this fills.
        readStyledAttributes(attrs)
        initBallPaint()
        initTimerPaint()
        initRoundedTimerPaints()
        initPlayPaint()
        initErrorPaint()
        initDraftPaint()
        initBufferingPaints()
        initProgressPaints()

        // Clears the skip-drawing flag so onDraw is invoked even when no background is set.
        setWillNotDraw(false)

        // Runs after LONG_PRESS_DELAY_MS of holding; it stops the parent from intercepting the
        // drag, then calls onLongPress before setting longPressActive, so onLongPress still sees
        // false and reports the seek start once.
        longPressRunnable =
            Runnable {
                parent.requestDisallowInterceptTouchEvent(true)
                onLongPress()
                longPressActive = true
            }
    }

    /**
     * Read as an integer pixel offset, so any fractional part of the dimension is dropped.
     */
    private val textSizeFromResources: Float
        get() = resources.getDimensionPixelOffset(R.dimen.play_pause_timer_text_size).toFloat()

    private fun initProgressPaints() {
        // The bounds are filled in onLayout; before that drawProgress draws into an empty
        // rectangle.
        rect = RectF()

        // Round caps give the active arc rounded ends; the stroke width of both paints is set in
        // onLayout.
        _progressBarPaint =
            createPaint().apply {
                color = progressActiveColor
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
            }

        _progressBarBackgroundPaint =
            createPaint().apply {
                color = progressBackgroundColor
                style = Paint.Style.STROKE
            }
    }

    private fun initRoundedTimerPaints() {
        _roundedTimer =
            createPaint().apply {
                color = activeColor
            }

        _roundedTimerEraser =
            createPaint().apply {
                color = Color.WHITE
            }
    }

    private fun initTimerPaint() {
        _timerPaint =
            createPaint().apply {
                color = timerColor
                textSize = textSizeFromResources
            }
    }

    /**
     * Builds a right-pointing triangle around the view center, shifted 3 px right. With a 100x100
     * view and triangleSize 13 the points are (40,37), (40,63) and (66,50).
     */
    private fun updatePlayPauseIconPath() {
        val centerX = width.toFloat() / 2
        val centerY = height.toFloat() / 2
        val offsetX = triangleSize

        val xOffset = 3f
        val left = centerX - offsetX + xOffset

        trianglePoints =
            arrayOf(
                PointF(left, centerY - triangleSize),
                PointF(left, triangleSize + centerY),
                PointF(centerX + offsetX + xOffset, centerY),
            )

        // Rebuilt on every layout change; onDraw uses it in the INIT, PAUSED, BUFFERING and
        // PLAYBACK_ERROR states, so it has to exist before the first such draw.
        _trianglePath =
            Path().apply {
                fillType = Path.FillType.EVEN_ODD
                trianglePoints.forEachIndexed { index, point ->
                    if (index == 0) {
                        moveTo(point.x, point.y)
                    } else {
                        lineTo(point.x, point.y)
                    }
                }
                close()
            }
    }

    /**
     * Allocates a blank bitmap at the drawable's intrinsic size; a drawable without an intrinsic
     * size makes createBitmap throw, which both loaders catch.
     */
    private fun createBitmapFromDrawable(drawable: Drawable) =
        Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)

    /**
     * Rasterizes the vector once so onDraw can draw a bitmap instead of redrawing the vector on
     * every frame.
     */
    private fun drawDrawableOnBitmap(
        bitmap: Bitmap,
        drawable: Drawable,
    ) {
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
    }

    /**
     * Draws the whole ring in the background paint, then the active arc starting at 90 degrees,
     * which Android places at the bottom of the circle, sweeping clockwise by progressAngle; 180
     * fills the left half.
     */
    private fun drawProgress(canvas: Canvas) {
        if (rect != null) {
            canvas.drawArc(rect!!, 0f, 360f, false, _progressBarBackgroundPaint)
            canvas.drawArc(rect!!, 90f, progressAngle, false, _progressBarPaint)
        }
    }

    /**
     * Copies each styled attribute into its field with a fallback default, then rasterizes the
     * error and draft icons.
     */
    private fun readStyledAttributes(attrs: AttributeSet?) {
        try {
            val att = context.obtainStyledAttributes(attrs, R.styleable.PlayPauseButton)
            ballColor = att.getColor(R.styleable.PlayPauseButton_btnBallColor, Color.BLACK)
            ringColor = att.getColor(R.styleable.PlayPauseButton_cc_ringColor, Color.BLACK)
            tintColor = att.getColor(R.styleable.PlayPauseButton_cc_tintColor, Color.BLACK)
            iconColor = att.getColor(R.styleable.PlayPauseButton_btnIconColor, Color.BLACK)
            borderColor =
                att.getColor(
                    R.styleable.PlayPauseButton_btnBorderColor,
                    Color.BLACK,
                )
            ballRadius =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnBallRadius,
                    18f,
                )
            barWidth =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnTimerAutoIconWidth,
                    10f,
                )
            barHeight =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnTimerAutoIconHeight,
                    20f,
                )
            barSpacing =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnTimerAutoIconSpace,
                    2f,
                )
            triangleSize =
                att.getDimensionPixelOffset(
                    R.styleable.PlayPauseButton_triangleSize,
                    13,
                )
            timerColor =
                att.getColor(
                    R.styleable.PlayPauseButton_btnTimerTextColor,
                    Color.BLACK,
                )
            activeColor =
                att.getColor(
                    R.styleable.PlayPauseButton_btnTimerActiveColor,
                    Color.BLACK,
                )
            timerSpacing =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnTimerSpacing,
                    0f,
                )
            timerInset =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnTimerInset,
                    2f,
                )
            timerOffset =
                att.getDimension(
                    R.styleable.PlayPauseButton_btnTimerOffset,
                    0f,
                )

            uploadBallColor =
                att.getColor(
                    R.styleable.PlayPauseButton_cc_uploadColor,
                    Color.GREEN,
                )

            uploadTimerColor =
                att.getColor(
                    R.styleable.PlayPauseButton_cc_uploadTextColor,
                    Color.RED,
                )

            errorBallColor =
                att.getColor(
                    R.styleable.PlayPauseButton_cc_errorColor,
                    Color.BLUE,
                )

            bufferingFirstColor =
                att.getColor(
                    R.styleable.PlayPauseButton_cc_drawLoadingFirstColor,
                    Color.RED,
                )

            bufferingSecondColor =
                att.getColor(
                    R.styleable.PlayPauseButton_cc_drawLoadingSecondColor,
                    Color.GREEN,
                )

            progressStrokeWidth =
                att.getDimension(
                    R.styleable.PlayPauseButton_cc_progressStrokeWidth,
                    0f,
                )

            progressPadding =
                att.getDimension(
                    R.styleable.PlayPauseButton_cc_progressPadding,
                    0f,
                )

            progressActiveColor =
                att.getColor(
                    R.styleable.PlayPauseButton_btnProgressBarColor,
                    Color.BLACK,
                )
            progressBackgroundColor =
                att.getColor(
                    R.styleable.PlayPauseButton_btnProgressBarSecondColor,
                    Color.GRAY,
                )

            // A missing icon attribute gives resource id 0; the loaders then fail quietly and
            // leave the bitmap null, which onDraw checks before drawing.
            loadErrorBitmap(att.getResourceId(R.styleable.PlayPauseButton_cc_errorIcon, 0))
            loadDraftBitmap(att.getResourceId(R.styleable.PlayPauseButton_cc_draftIcon, 0))

            // Returns the TypedArray for reuse; this is skipped if any read above throws.
            att.recycle()
        } catch (exception: Exception) {
            // Attributes that could not be read keep their defaults
        }
    }

    /**
     * Cancels the buffering runnable on the current handler and clears the reference that
     * onAttachedToWindow checks before reposting it.
     */
    private fun removeAnimationRunnable() {
        val runnable = animationRunnable
        if (runnable != null) {
            _animationHandler.removeCallbacks(runnable)
            animationRunnable = null
        }
    }

    /**
     * Cancels any pending long press and leaves a new Handler in longPressHandler; the
     * seek-finished callback and the long-press haptic only happen when the long press had
     * actually started.
     */
    private fun onLongPressReleased() {
        longPressHandler?.removeCallbacks(longPressRunnable)
        longPressHandler = Handler()
        if (longPressActive) {
            callback?.onSeekFinished()
            performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
            )
        }
    }

    /**
     * Reports the seek start with a short haptic tick; the guard stops a second report while a
     * gesture is already active.
     */
    private fun onLongPress() {
        if (!longPressActive) {
            callback?.onSeekStarted()
            performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
            )
        }
    }

    /**
     * Applies the measure-spec modes: AT_MOST caps the desired size, EXACTLY takes the given size,
     * and UNSPECIFIED keeps the desired size.
     */
    private fun measureDimension(
        desiredSize: Int,
        measureSpec: Int,
    ): Int {
        val size = View.MeasureSpec.getSize(measureSpec)
        return when (View.MeasureSpec.getMode(measureSpec)) {
            View.MeasureSpec.AT_MOST -> desiredSize.coerceAtMost(size)
            View.MeasureSpec.EXACTLY -> size
            else -> desiredSize
        }
    }

    private fun createPaint(): Paint =
        Paint().apply {
            isAntiAlias = true
        }

    /**
     * A null drawable trips the !! and any exception is swallowed, so draftBitmap stays null and
     * the draft icon is not drawn; the caller ignores the returned value.
     */
    private fun loadDraftBitmap(resId: Int): Unit? =
        try {
            val drawable = createVectorDrawable(resId)!!
            val bitmap: Bitmap? = createBitmapFromDrawable(drawable)
            draftBitmap = bitmap
            bitmap?.let { drawDrawableOnBitmap(it, drawable) }
        } catch (exception: Exception) {
            Unit
        }

    private fun createVectorDrawable(resId: Int): VectorDrawableCompat? =
        VectorDrawableCompat.create(context.resources, resId, null)

    /**
     * Same flow as loadDraftBitmap; the resulting bitmap is drawn, rotated, for both the
     * in-progress and the error upload groups.
     */
    private fun loadErrorBitmap(resId: Int): Unit? =
        try {
            val drawable = createVectorDrawable(resId)!!
            val bitmap: Bitmap? = createBitmapFromDrawable(drawable)
            errorBitmap = bitmap
            bitmap?.let { drawDrawableOnBitmap(it, drawable) }
        } catch (exception: Exception) {
            Unit
        }

    // Two circles grow alternately from the center while buffering
    private fun startBallAnimation() {
        // Set before the first post so updateStatus treats the animation as already running.
        animationRunning = true
        _animationHandler = Handler()
        // With ballRadius 18 the second circle starts on the fifth frame, when the first reaches
        // 10, so the two stay 8 px apart; each grows 2 px per frame and restarts from 0 after
        // reaching 18, a 10-frame cycle.
        val halfRadius = ballRadius / 2
        animationRunnable =
            object : Runnable {
                override fun run() {
                    if (bufferingRadiusFirst >= ballRadius) {
                        bufferingRadiusFirst = 0f
                        // The ball paint takes the color of the circle that just restarted, while
                        // bufferingFlag records which circle is now the newest.
                        _ballPaint.color = bufferingFirstColor
                        bufferingFlag = true
                    } else {
                        bufferingRadiusFirst += 2f
                        if (bufferingRadiusFirst > halfRadius) {
                            animationFlag = true
                        }
                    }
                    if (animationFlag) {
                        if (bufferingRadiusSecond >= ballRadius) {
                            bufferingRadiusSecond = 0f
                            _ballPaint.color = bufferingSecondColor
                            bufferingFlag = false
                        } else {
                            bufferingRadiusSecond += 2f
                        }
                    }
                    invalidate()
                    if (animationRunning) {
                        // FRAME_DELAY_MS between frames gives roughly 77 frames per second.
                        _animationHandler.postDelayed(this, FRAME_DELAY_MS)
                    } else {
                        _animationHandler.removeCallbacks(this)
                        animationRunnable = null
                    }
                }
            }

        _animationHandler.post(animationRunnable!!)
    }

    /**
     * Advances the progress arc from the current playback position to a full circle over the
     * remaining duration.
     */
    private fun startProgressAnimation(
        duration: Double,
        position: Double,
    ) {
        // A second PLAYING update while the arc is moving keeps the current animation instead of
        // restarting it.
        if (progressAnimationRunning) {
            return
        }
        progressAnimationRunning = true
        // The buffering runnable is removed from the old handler before the field is replaced by a
        // new Handler.
        removeAnimationRunnable()
        _animationHandler = Handler()
        // Degrees to advance per frame, assuming duration is in milliseconds and one frame every
        // FRAME_DELAY_MS. For example, 30000 ms gives 360 / 30 = 12 degrees per second, or 0.156
        // degrees per frame.
        val step = (360f / (duration / 1000.0)).toFloat() * FRAME_DELAY_MS / 1000f
        // The start angle is position over duration of a full turn; position 15000 and duration
        // 30000 give 0.5 * 360 = 180 degrees. A zero or negative position starts at 0.
        progressAngle = if (position > 0.0) (position * 100.0 / duration / 100).toFloat() * 360f else 0f
        progressAnimationRunnable =
            object : Runnable {
                override fun run() {
                    progressAngle += step
                    invalidate()
                    // On reaching 360 the arc resets to 0 and the running flag clears, so a later
                    // PLAYING update can start a new animation.
                    if (progressAngle < 360f) {
                        _animationHandler.postDelayed(this, FRAME_DELAY_MS)
                    } else {
                        _animationHandler.removeCallbacks(this)
                        progressAngle = 0f
                        progressAnimationRunning = false
                    }
                }
            }
        // The first frame is delayed like every other, so the start angle shows only at the next
        // redraw.
        _animationHandler.postDelayed(progressAnimationRunnable!!, FRAME_DELAY_MS)
    }

    /**
     * Centers the timer text horizontally on the view; the baseline textY is set only in onLayout.
     */
    private fun updateTextPosition() {
        textX = centerX - _timerPaint.measureText(durationText.toString()) / 2
    }

    /**
     * Resets every buffering field so the next BUFFERING status starts both circles from the
     * center.
     */
    private fun stopBallAnimation() {
        animationRunning = false
        removeAnimationRunnable()
        bufferingFlag = false
        animationFlag = false
        bufferingRadiusFirst = 0f
        bufferingRadiusSecond = 0f
        invalidate()
    }

    private fun initBallPaint() {
        _ballPaint =
            createPaint().apply {
                color = ballColor
            }
    }

    /**
     * With reset false the angle is kept, so a paused or buffering ring still shows how far
     * playback got; with reset true the ring is emptied.
     */
    private fun stopProgressAnimation(reset: Boolean) {
        val runnable = progressAnimationRunnable
        if (runnable != null) {
            _animationHandler.removeCallbacks(runnable)
            progressAnimationRunnable = null
            progressAnimationRunning = false
        }
        if (reset) {
            progressAngle = 0f
        }
    }

    private fun initBufferingPaints() {
        _bufferingPaintFirst =
            createPaint().apply {
                color = bufferingFirstColor
            }
        _bufferingPaintSecond =
            createPaint().apply {
                color = bufferingSecondColor
            }
    }

    private fun initDraftPaint() {
        _draftPaint =
            Paint(Paint.FILTER_BITMAP_FLAG).apply {
                isAntiAlias = true
                color = Color.WHITE
            }
    }

    private fun initErrorPaint() {
        _errorPaint =
            Paint(Paint.FILTER_BITMAP_FLAG).apply {
                isAntiAlias = true
                color = Color.WHITE
            }
    }

    /**
     * CornerPathEffect rounds the triangle's corners with a 3 px radius.
     */
    private fun initPlayPaint() {
        _playPaint =
            createPaint().apply {
                isDither = true
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
                pathEffect = CornerPathEffect(3f)
                color = Color.WHITE
            }
    }

    /**
     * Stores both statuses, recolors paints and starts or stops animations for the matching
     * branch, then calls invalidate so onDraw repaints using the same statuses.
     */
    fun updateStatus(
        playPauseStatus: PlayPauseStatus,
        uploadStatus: UploadStatus,
        duration: Double,
        positionProvider: (((Double) -> Unit) -> Unit)?,
    ) {
        // positionProvider is called with a callback; whenever it delivers the current position
        // the progress arc starts from there, so the position may arrive after this method
        // returns.
        this.playPauseStatus = playPauseStatus
        this.uploadStatus = uploadStatus
        when (uploadStatus) {
            UploadStatus.UPLOADED, UploadStatus.TRANSCODING ->
                when (playPauseStatus) {
                    PlayPauseStatus.INIT -> {
                        stopBallAnimation()
                        // INIT empties the ring, while PAUSED and BUFFERING below keep the angle
                        // where playback stopped.
                        stopProgressAnimation(true)
                        _playPaint.color = Color.WHITE
                        _ballPaint.color = ballColor
                        _timerPaint.color = ballColor
                    }
                    PlayPauseStatus.PLAYING -> {
                        stopBallAnimation()
                        // A negative duration, the default of updatePlayPauseStatus, or a missing
                        // provider means no progress animation starts here.
                        if (duration >= 0.0 && positionProvider != null) {
                            positionProvider { position -> startProgressAnimation(duration, position) }
                        }
                        // Transparent play paint hides the white triangle; PLAYING draws the pause
                        // bars and PAUSED draws the triangle with _roundedTimer instead.
                        _playPaint.color = Color.TRANSPARENT
                        _ballPaint.color = activeColor
                        _timerPaint.color = activeColor
                        _roundedTimer.color = Color.WHITE
                    }
                    PlayPauseStatus.PAUSED -> {
                        stopBallAnimation()
                        stopProgressAnimation(false)
                        _playPaint.color = Color.TRANSPARENT
                        _ballPaint.color = activeColor
                        _timerPaint.color = activeColor
                        _roundedTimer.color = Color.WHITE
                    }
                    PlayPauseStatus.BUFFERING -> {
                        stopProgressAnimation(false)
                        // The guard keeps a running buffering animation instead of stacking a
                        // second runnable.
                        if (!animationRunning) {
                            startBallAnimation()
                        }
                        _playPaint.color = Color.WHITE
                        _ballPaint.color = ballColor
                        _timerPaint.color = uploadTimerColor
                        _roundedTimer.color = Color.WHITE
                    }
                    PlayPauseStatus.PLAYBACK_ERROR -> {
                        stopBallAnimation()
                        stopProgressAnimation(true)
                        _playPaint.color = Color.WHITE
                        _ballPaint.color = ballColor
                        _timerPaint.color = ballColor
                    }
                    else -> {}
                }
            // Every in-progress upload status gets the upload ball and timer colors; the playback
            // status is not consulted here.
            UploadStatus.READY_TO_UPLOAD,
            UploadStatus.UPLOADING,
            UploadStatus.UPLOAD_NEEDS_COMPLETE,
            UploadStatus.UPLOAD_PENDENT,
            UploadStatus.UPLOADED_NEEDS_NOTIFY,
            UploadStatus.NOT_READY,
            -> {
                stopBallAnimation()
                _ballPaint.color = uploadBallColor
                _timerPaint.color = uploadTimerColor
            }
            // Every upload error status shares the error ball color and keeps the upload timer
            // color.
            UploadStatus.UPLOAD_ERROR,
            UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR,
            UploadStatus.UPLOAD_CREATE_ERROR,
            UploadStatus.UPLOAD_NOT_NOTIFIED,
            UploadStatus.UPLOAD_NOTIFY_ATTEMPT,
            UploadStatus.TRANSCODING_ERROR,
            UploadStatus.MIX_ERROR,
            -> {
                stopBallAnimation()
                _ballPaint.color = errorBallColor
                _timerPaint.color = uploadTimerColor
            }
            // A draft uses the normal ball color for both ball and timer text.
            UploadStatus.DRAFT -> {
                stopBallAnimation()
                _playPaint.color = Color.WHITE
                _ballPaint.color = ballColor
                _timerPaint.color = ballColor
            }
            else -> {}
        }
        invalidate()
    }

    /**
     * Sets the timer text and recenters it without calling invalidate, so it shows on the next
     * redraw.
     */
    fun updateTimerText(title: String) {
        durationText = title
        updateTextPosition()
    }

    /**
     * Once a long press is active, events skip normal dispatch, go straight to onTouchEvent and
     * are reported as handled.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && longPressActive) {
            onTouchEvent(event)
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * CanvasSize lint is suppressed because the icon rotations use canvas.width and canvas.height
     * as the pivot.
     */
    @SuppressLint("CanvasSize")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Timer text is drawn first, at the baseline below the ball computed in onLayout.
        if (durationText != null) {
            canvas.drawText(durationText!!, textX, textY, _timerPaint)
        }
        when (uploadStatus) {
            UploadStatus.UPLOADED, UploadStatus.TRANSCODING -> {
                // The ball is centered at (centerX, centerX), relying on the square size from
                // onMeasure.
                canvas.drawCircle(centerX, centerX, ballRadius, _ballPaint)
                when (playPauseStatus) {
                    PlayPauseStatus.INIT -> {
                        canvas.drawPath(_trianglePath, _playPaint)
                    }
                    // Pause bars and the progress ring are drawn only while playing; the triangle
                    // path is not drawn in this state.
                    PlayPauseStatus.PLAYING -> {
                        canvas.drawRect(_pauseLeftRect, _roundedTimer)
                        canvas.drawRect(_pauseRightRect, _roundedTimer)
                        drawProgress(canvas)
                    }
                    PlayPauseStatus.PAUSED -> {
                        canvas.drawPath(_trianglePath, _roundedTimer)
                        drawProgress(canvas)
                    }
                    PlayPauseStatus.BUFFERING -> {
                        canvas.drawPath(_trianglePath, _playPaint)
                        // The circle restarted last is drawn on top
                        if (bufferingFlag) {
                            canvas.drawCircle(centerX, centerX, bufferingRadiusSecond, _bufferingPaintSecond)
                            canvas.drawCircle(centerX, centerX, bufferingRadiusFirst, _bufferingPaintFirst)
                        } else {
                            canvas.drawCircle(centerX, centerX, bufferingRadiusFirst, _bufferingPaintFirst)
                            canvas.drawCircle(centerX, centerX, bufferingRadiusSecond, _bufferingPaintSecond)
                        }
                        drawProgress(canvas)
                    }
                    PlayPauseStatus.PLAYBACK_ERROR -> {
                        canvas.drawPath(_trianglePath, _playPaint)
                    }
                    else -> {}
                }
            }
            UploadStatus.READY_TO_UPLOAD,
            UploadStatus.UPLOADING,
            UploadStatus.UPLOAD_NEEDS_COMPLETE,
            UploadStatus.UPLOAD_PENDENT,
            UploadStatus.UPLOADED_NEEDS_NOTIFY,
            UploadStatus.NOT_READY,
            -> {
                canvas.drawCircle(centerX, centerX, ballRadius, _ballPaint)
                if (errorBitmap != null) {
                    canvas.save()
                    // Rotates around the canvas center so the centered bitmap spins in place; save
                    // and restore keep the rotation from affecting later draws.
                    canvas.rotate(rotationAngle, canvas.width / 2f, canvas.height / 2f)
                    canvas.drawBitmap(
                        errorBitmap!!,
                        centerX - errorBitmap!!.width / 2,
                        centerX - errorBitmap!!.height / 2,
                        _errorPaint,
                    )
                    canvas.restore()
                }
            }
            UploadStatus.UPLOAD_ERROR,
            UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR,
            UploadStatus.UPLOAD_CREATE_ERROR,
            UploadStatus.UPLOAD_NOT_NOTIFIED,
            UploadStatus.UPLOAD_NOTIFY_ATTEMPT,
            UploadStatus.TRANSCODING_ERROR,
            UploadStatus.MIX_ERROR,
            -> {
                canvas.drawCircle(centerX, centerX, ballRadius, _ballPaint)
                if (errorBitmap != null) {
                    canvas.save()
                    canvas.rotate(rotationAngle, canvas.width / 2f, canvas.height / 2f)
                    canvas.drawBitmap(
                        errorBitmap!!,
                        centerX - errorBitmap!!.width / 2,
                        centerX - errorBitmap!!.height / 2,
                        _errorPaint,
                    )
                    canvas.restore()
                }
            }
            // The draft icon is drawn centered and without rotation.
            UploadStatus.DRAFT -> {
                canvas.drawCircle(centerX, centerX, ballRadius, _ballPaint)
                if (draftBitmap != null) {
                    canvas.drawBitmap(
                        draftBitmap!!,
                        centerX - draftBitmap!!.width / 2,
                        centerX - draftBitmap!!.height / 2,
                        _draftPaint,
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * The handler exists only once an animation has started; if so, anything still queued is
     * dropped and each animation still marked active is reposted, resuming from its current
     * fields.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!::_animationHandler.isInitialized) {
            return
        }
        _animationHandler.removeCallbacksAndMessages(null)
        animationRunnable?.let { _animationHandler.post(it) }
        if (progressAnimationRunning) {
            progressAnimationRunnable?.let { _animationHandler.postDelayed(it, FRAME_DELAY_MS) }
        }
        if (uploadAngleAnimatorRunning) {
            iconRotationRunnable?.let { _animationHandler.post(it) }
        }
    }

    /**
     * Removing all callbacks pauses the animations but keeps their runnables and flags, which
     * onAttachedToWindow uses to resume them.
     */
    override fun onDetachedFromWindow() {
        if (::_animationHandler.isInitialized) {
            _animationHandler.removeCallbacksAndMessages(null)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Recomputes every layout-dependent position only when the bounds changed.
     */
    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        if (!changed) {
            return
        }
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        val two = 2f
        centerX = viewWidth / two
        // The text baseline sits below the ball: center plus ball radius plus text size plus the
        // configured offset.
        textY = centerX + ballRadius + _timerPaint.textSize + timerOffset
        textX = centerX - _timerPaint.measureText(durationText.toString()) / two

        // With width 100, timerInset 10 and timerGap 2 the outer timer rectangle spans 13 to 87
        // and the eraser rectangle 21 to 79 on each axis.
        val quarter = viewWidth / 4
        timerRectLeft = quarter - timerInset - timerGap
        timerRectTop = quarter - timerInset - timerGap
        timerRectRight = viewWidth - quarter + timerInset + timerGap
        timerRectBottom = viewHeight - quarter + timerInset + timerGap
        timerEraserLeft = timerRectLeft + timerInset - timerGap
        timerEraserTop = timerRectTop + timerInset - timerGap
        timerEraserRight = timerRectRight - timerInset + timerGap
        timerEraserBottom = timerRectBottom - timerInset + timerGap

        // Each pause bar is 2 * barHeight tall around the center; with width 100, barWidth 10 and
        // barSpacing 2 the bars span x 38 to 48 and 52 to 62.
        val centerY = viewHeight / two
        _pauseLeftRect.top = centerY - barHeight
        _pauseLeftRect.bottom = barHeight + centerY
        val halfWidth = viewWidth / 2f
        _pauseLeftRect.left = halfWidth - barWidth - barSpacing
        _pauseLeftRect.right = halfWidth - barSpacing
        _pauseRightRect.top = centerY - barHeight
        _pauseRightRect.bottom = centerY + barHeight
        _pauseRightRect.left = barSpacing + halfWidth
        _pauseRightRect.right = halfWidth + barWidth + barSpacing

        _timerRect.set(timerRectLeft, timerRectTop, timerRectRight, timerRectBottom)
        _timerRectEraser.set(timerEraserLeft, timerEraserTop, timerEraserRight, timerEraserBottom)

        // Built here because the triangle depends on the final width and height.
        updatePlayPauseIconPath()

        // The progress ring sits outside the ball by 1.5 times progressPadding; with ballRadius 18
        // and padding 4 it spans 26 to 74 in a 100 px view.
        val padding = progressPadding * 1.5f
        rect?.set(
            centerX - ballRadius - padding,
            centerX - ballRadius - padding,
            centerX + ballRadius + padding,
            centerX + ballRadius + padding,
        )
        _progressBarPaint.strokeWidth = progressStrokeWidth
        _progressBarBackgroundPaint.strokeWidth = progressStrokeWidth
    }

    /**
     * Takes the smaller of the two resolved sizes for both dimensions, so the measured size is
     * square; EXACTLY 300 wide and AT_MOST 80 high gives 80 x 80.
     */
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        val defaultSize = resources.getDimensionPixelSize(R.dimen.play_pause_button_size)
        val size = min(measureDimension(defaultSize, widthMeasureSpec), measureDimension(defaultSize, heightMeasureSpec))
        setMeasuredDimension(size, size)
    }

    /**
     * Casts straight to SavedState, so it expects the state produced by onSaveInstanceState.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        playPauseStatus = savedState.playPauseStatus
        uploadStatus = savedState.uploadStatus
        ballColor = savedState.ballColor
        ringColor = savedState.ringColor
        tintColor = savedState.tintColor
        iconColor = savedState.iconColor
        borderColor = savedState.borderColor
        timerColor = savedState.timerColor
        activeColor = savedState.activeColor
        ballRadius = savedState.ballRadius
        centerX = savedState.centerX
        timerSpacing = savedState.timerSpacing
        textX = savedState.textX
        textY = savedState.textY
        rotationAngle = savedState.rotationAngle
        durationText = savedState.durationText
        // A freshly created view has no buffering runnable, so this becomes false and the next
        // BUFFERING status starts a new animation.
        animationRunning = savedState.animationRunning && animationRunnable != null
        // Only the flag is restored; no rotation runnable is posted here.
        uploadAngleAnimatorRunning = savedState.uploadAngleAnimatorRunning
    }

    /**
     * Returns null when the superclass saves nothing, so no button state is kept in that case.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState() ?: return null
        val savedState = SavedState(superState)
        savedState.playPauseStatus = playPauseStatus
        savedState.uploadStatus = uploadStatus
        savedState.ballColor = ballColor
        savedState.ringColor = ringColor
        savedState.tintColor = tintColor
        savedState.iconColor = iconColor
        savedState.borderColor = borderColor
        savedState.timerColor = timerColor
        savedState.activeColor = activeColor
        savedState.ballRadius = ballRadius
        savedState.centerX = centerX
        savedState.timerSpacing = timerSpacing
        savedState.textX = textX
        savedState.textY = textY
        savedState.rotationAngle = rotationAngle
        // A null text leaves the SavedState default, which is also null.
        durationText?.let { savedState.durationText = it }
        savedState.animationRunning = animationRunning
        savedState.uploadAngleAnimatorRunning = uploadAngleAnimatorRunning
        return savedState
    }

    /**
     * ClickableViewAccessibility is suppressed because clicks still reach super.onTouchEvent
     * whenever no long press is active.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        val status = playPauseStatus
        // Seeking is only offered while playing or paused; in every other status the button
        // handles touches as a plain button.
        if (status != PlayPauseStatus.PAUSED && status != PlayPauseStatus.PLAYING) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Any earlier pending long press is cancelled before a new one is scheduled
                // LONG_PRESS_DELAY_MS after the touch.
                longPressHandler?.removeCallbacks(longPressRunnable)
                longPressHandler = Handler().also { it.postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS) }
            }
            MotionEvent.ACTION_MOVE -> {
                // While long-pressed, dragging to the right seeks through the recording
                if (longPressActive) {
                    val dx = event.x - centerX
                    val dy = event.y - centerX
                    // Only a finger right of the center counts; its straight-line distance from
                    // the center becomes the drag length, and anything left of center counts as 0.
                    val distance = if (dx > 0f) sqrt(dx * dx + dy * dy) else 0f
                    if (maxOffset == 0) {
                        val parentView = parent as? View
                        val parentWidth = parentView?.width ?: 0
                        // Stays 0, and is retried on the next move, while the parent has no width
                        // yet.
                        maxOffset = if (parentView != null && parentWidth > 0) parentWidth - width else 0
                    }
                    val offsetRange = maxOffset
                    if (offsetRange > 0) {
                        // A 1000 px parent and a 100 px button give maxOffset 900, so a drag 450
                        // px from the center is 0.5; fractions below 0.015 become 0.
                        var fraction = distance / offsetRange
                        if (fraction < 0f || fraction < 0.015) {
                            fraction = 0f
                        }
                        callback?.onSeekProgress(fraction)
                        // Shows the seek target in whole seconds: a duration of 60000 ms gives 60
                        // s, and a fraction of 0.5 gives 30.
                        durationText = DurationFormat.formatSeconds(((duration.toFloat() / 1000).toLong() * fraction).toLong())
                        // A fraction above 1 fills the ring completely.
                        progressAngle =
                            when {
                                fraction > 1f -> 360f
                                fraction <= 0f -> 0f
                                else -> fraction * 360f
                            }
                        invalidate()
                    }
                }
            }
            // Cancels a long press that has not fired yet and lets the parent intercept touches
            // again.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                longPressHandler?.removeCallbacks(longPressRunnable)
                longPressHandler = null
                parent.requestDisallowInterceptTouchEvent(false)
                // An active long press consumes the release, so no click is performed after a
                // seek.
                if (longPressActive) {
                    onLongPressReleased()
                    longPressActive = false
                    return true
                }
                // A short tap still passes through onLongPressReleased, which only replaces the
                // handler since no seek started, and then reaches super for the normal click.
                onLongPressReleased()
                return super.onTouchEvent(event)
            }
        }
        // Other actions fall back to the button's own handling unless a seek is in progress.
        return if (!longPressActive) super.onTouchEvent(event) else false
    }

    /**
     * Turns the upload icon 5 degrees per frame toward negative angles, wrapping once it reaches
     * -360; from 90 the first frames give 85, 80, 75. It replaces the shared handler field, and
     * stopIconRotationAnimation only clears the flag, so the current frame finishes and no new one
     * is posted.
     */
    fun startIconRotationAnimation() {
        uploadAngleAnimatorRunning = true
        _animationHandler = Handler()
        // Declared before assignment so the lambda can repost itself.
        var runnable: Runnable? = null
        runnable =
            Runnable {
                if (rotationAngle <= -360f) {
                    rotationAngle = 0f
                }
                rotationAngle -= rotationIncrement
                invalidate()
                if (uploadAngleAnimatorRunning) {
                    _animationHandler.postDelayed(runnable!!, FRAME_DELAY_MS)
                }
            }
        iconRotationRunnable = runnable
        _animationHandler.post(runnable)
    }

    fun stopIconRotationAnimation() {
        uploadAngleAnimatorRunning = false
    }

    /**
     * Converts milliseconds to whole seconds, dropping the remainder: 65400 becomes 65.
     */
    fun updatePosition(positionMs: Long) {
        durationText = DurationFormat.formatSeconds(positionMs / 1000L)
        updateTextPosition()
        invalidate()
    }

    /**
     * Also stores the millisecond length that the seek drag scales.
     */
    fun updateDuration(duration: Long) {
        this.duration = duration
        durationText = DurationFormat.formatSeconds(duration / 1000)
        updateTextPosition()
        invalidate()
    }

    /**
     * Shortcut that always marks the recording as uploaded; without a duration and a position
     * provider no progress arc starts when playing.
     */
    fun updatePlayPauseStatus(
        playPauseStatus: PlayPauseStatus,
        duration: Double = -1.0,
        positionProvider: (((Double) -> Unit) -> Unit)? = null,
    ) {
        updateStatus(playPauseStatus, UploadStatus.UPLOADED, duration, positionProvider)
    }

    /**
     * Parcelable snapshot of the fields the view restores; the parcel constructor must read fields
     * in exactly the order writeToParcel writes them, so a new field has to go at the same
     * position in both.
     */
    class SavedState : View.BaseSavedState {
        var playPauseStatus: PlayPauseStatus = PlayPauseStatus.INIT
        var uploadStatus: UploadStatus = UploadStatus.UPLOADED
        var ballColor = Color.BLACK
        var ringColor = Color.BLACK
        var tintColor = Color.BLACK
        var iconColor = Color.BLACK
        var borderColor = Color.BLACK
        var timerColor = 0
        var activeColor = 0
        var ballRadius = 0f
        var centerX = 0f
        var timerSpacing = 0f
        var textX = 0f
        var textY = 0f
        var rotationAngle = 90f
        var durationText: String? = null
        var animationRunning = false
        var uploadAngleAnimatorRunning = false

        constructor(parcelable: Parcelable) : super(parcelable)

        constructor(parcel: Parcel) : super(parcel) {
            // Enums are rebuilt by using each stored integer as an index into values().
            playPauseStatus = PlayPauseStatus.values()[parcel.readInt()]
            uploadStatus = UploadStatus.values()[parcel.readInt()]
            ballColor = parcel.readInt()
            ringColor = parcel.readInt()
            tintColor = parcel.readInt()
            iconColor = parcel.readInt()
            borderColor = parcel.readInt()
            timerColor = parcel.readInt()
            activeColor = parcel.readInt()
            ballRadius = parcel.readFloat()
            centerX = parcel.readFloat()
            timerSpacing = parcel.readFloat()
            textX = parcel.readFloat()
            textY = parcel.readFloat()
            rotationAngle = parcel.readFloat()
            durationText = parcel.readString()
            animationRunning = parcel.readCompatBoolean()
            uploadAngleAnimatorRunning = parcel.readCompatBoolean()
        }

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            super.writeToParcel(parcel, flags)
            if (parcel != null) {
                // Written in the same order the parcel constructor reads them.
                parcel.writeInt(playPauseStatus.value)
                parcel.writeInt(uploadStatus.ordinal)
                parcel.writeInt(ballColor)
                parcel.writeInt(ringColor)
                parcel.writeInt(tintColor)
                parcel.writeInt(iconColor)
                parcel.writeInt(borderColor)
                parcel.writeInt(timerColor)
                parcel.writeInt(activeColor)
                parcel.writeFloat(ballRadius)
                parcel.writeFloat(centerX)
                parcel.writeFloat(timerSpacing)
                parcel.writeFloat(textX)
                parcel.writeFloat(textY)
                parcel.writeFloat(rotationAngle)
                parcel.writeString(durationText)
                parcel.writeCompatBoolean(animationRunning)
                parcel.writeCompatBoolean(uploadAngleAnimatorRunning)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * CREATOR is the static field the Parcelable framework looks up to rebuild saved
             * states.
             */
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

                    override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
                }
        }
    }

    companion object {
        /**
         * 13 ms between animation frames; a long press fires after holding for 500 ms.
         */
        private const val FRAME_DELAY_MS = 13L
        private const val LONG_PRESS_DELAY_MS = 500L
    }
}
