/*
 * Hosts a WaveformRenderer on an OpenGL ES 2 surface and forwards amplitude data, transport
 * commands, touch gestures, size changes and pause to it. Frames are drawn on demand: most
 * commands call requestRender, finishRecording switches to continuous rendering through onChanged,
 * and onCancelled switches back. Style attributes are read once in the constructor and handed to
 * the renderer. Saved state carries a start and end index taken from the renderer's snapshot.
 */
package io.tpro.timelineview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.gl.AmplitudeSource
import app.gl.ConfigChooser
import app.gl.EditMode
import app.gl.PositionListener
import app.gl.RecordingCallback
import app.gl.TimelineCallback
import app.gl.TimelineSnapshot
import app.gl.TimelineViewStyleable
import app.gl.WaveformRenderer
import kotlin.math.abs

class TimelineViewGLSurfaceView(context: Context, attrs: AttributeSet?) :
        GLSurfaceView(context, attrs), RecordingCallback {

    private val renderer = WaveformRenderer(context, this)
    /**
     * Stays null when the view is built without XML attributes; the color getters then return 0.
     */
    private var attributes: Attributes? = null
    var callback: TimelineCallback? = null

    /**
     * Time of the last ACTION_DOWN from System.nanoTime, used to tell a short tap-like gesture
     * from a drag.
     */
    private var downTime = 0L
    private var downTouchX = 0.0f
    /**
     * Position of the previous move event, so each move is measured from the one before, not from
     * the touch start.
     */
    private var lastTouchX = 0.0f

    init {
        setSaveEnabled(true)
        setSaveFromParentEnabled(true)
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer, and renderMode to be set after it.
        setEGLContextClientVersion(2)
        setEGLConfigChooser(ConfigChooser(contextProvider = { context }))
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
        attributes = if (attrs == null) {
            null
        } else {
            readAttributes(attrs)
        }
        // The renderer receives the attributes even when they are null.
        renderer.setWaveformState(attributes)
    }

    data class Attributes(
            val backgroundColor: Int,
            val gridColor: Int,
            val timePickerColor: Int,
            val amplitudeColor: Int,
            val timerTextColor: Int,
            val fontSize: Int,
            val rulerColor: Int
    ) {
        /**
         * Each attribute missing from the style defaults to 0.
         */
        constructor(attributes: TypedArray) : this(
                attributes.getColor(TimelineViewStyleable.backgroundColor, 0),
                attributes.getColor(TimelineViewStyleable.gridColor, 0),
                attributes.getColor(TimelineViewStyleable.timePickerColor, 0),
                attributes.getColor(TimelineViewStyleable.amplitudeColor, 0),
                attributes.getColor(TimelineViewStyleable.timerTextColor, 0),
                attributes.getDimensionPixelOffset(TimelineViewStyleable.fontSize, 0),
                attributes.getColor(TimelineViewStyleable.rulerColor, 0)
        )
    }

    private fun readAttributes(attrs: AttributeSet): Attributes {
        val attributes = context.obtainStyledAttributes(
                attrs,
                TimelineViewStyleable.TimelineViewGLSurfaceView
        )
        // The Attributes object is built first, and then the TypedArray is recycled, since its
        // values cannot be read after recycle.
        return Attributes(attributes).also { attributes.recycle() }
    }

    /**
     * Only stores the callback in the renderer; no frame is requested here.
     */
    fun requestBitmap(result: (Bitmap) -> Unit) {
        renderer.setScreenshotCallback(result = result)
    }

    fun setAmplitudeCatcher(catcher: AmplitudeSource) {
        this.renderer.setAmplitudeSource(catcher)
    }

    fun setCenterAmplitudeUpdate(centerAmplitudeUpdate: PositionListener) {
        this.renderer.setPositionListener(centerAmplitudeUpdate)
    }

    override fun onFinished() {
        // Requests a single frame without changing the render mode.
        requestRender()
    }

    override fun onCancelled() {
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    override fun onChanged() {
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    /**
     * Rendering first drops to on-demand mode, then the data goes to the renderer and a frame is
     * requested. With keepOnlyLatestAmplitudes true, finishRecording then leaves the view
     * rendering continuously.
     */
    fun setAmplitudes(
            amplitudes: List<Float>,
            keepOnlyLatestAmplitudes: Boolean,
            currentDurationMS: Int,
            maxDurationMS: Int,
            recordingType: EditMode
    ) {
        onCancelled()
        renderer.setAmplitudes(
                amplitudes,
                keepOnlyLatestAmplitudes,
                currentDurationMS,
                maxDurationMS,
                recordingType
        )
        requestRender()
        if (keepOnlyLatestAmplitudes) finishRecording(keepOnlyLatestAmplitudes, recordingType)
    }

    fun getRecordingType(): EditMode {
        return renderer.recordingType
    }

    fun isRecording(): Boolean {
        // True only while the renderer is appending and the recording type is not NONE.
        return renderer.isAppending && getRecordingType() != EditMode.NONE
    }

    fun isReady(): Boolean {
        return renderer.isReady()
    }

    fun reset() {
        // isAppending is read before resetState, because the check below depends on the state from
        // before the reset.
        val isRecording = renderer.isAppending
        renderer.resetState()
        onCancelled()
        if (!isRecording) return
        // Only when the renderer was appending, and is now animating or has content at offset 1,
        // does it call pause, which acts only if isRecording is now false.
        if (renderer.isAnimating() || renderer.isAvailable(1)) {
            pause()
        }
    }

    /**
     * Like startRecording, startPlayback and resume, this returns false and does nothing while
     * isRecording is true. Otherwise it makes one renderer call and requests a frame.
     */
    fun pause(): Boolean {
        if (isRecording()) {
            return false
        }
        renderer.playForward()
        requestRender()
        return true
    }

    fun startRecording(restoredDurationMillis: Int): Boolean {
        if (isRecording()) {
            return false
        }
        // Moves the renderer to the restored duration in milliseconds.
        renderer.seekTo(restoredDurationMillis)
        requestRender()
        return true
    }

    fun startPlayback(): Boolean {
        if (isRecording()) {
            return false
        }
        renderer.rewind()
        requestRender()
        return true
    }

    fun resume(): Boolean {
        if (isRecording()) return false
        renderer.resetWaveform()
        requestRender()
        return true
    }

    fun finishRecording(keepRecording: Boolean, recordingType: EditMode): Boolean {
        // Unlike the commands above, there is no isRecording guard here. The renderer's result is
        // returned after switching to continuous rendering.
        val isLastPause = renderer.startRecording(keepRecording, recordingType)
        onChanged()
        return isLastPause
    }

    fun hasMoreContent(offset: Int): Boolean {
        return renderer.isAvailable(offset)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Until the renderer reports full, every touch is consumed and ignored; returning true
        // keeps later events of the gesture coming here.
        if (!renderer.isFull()) {
            return true
        }
        val touchX = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.nanoTime()
                downTouchX = touchX
                lastTouchX = touchX
                // Touching down during an animation resets the renderer state.
                if (renderer.isAnimating()) {
                    renderer.resetState()
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (renderer.isCapturing()) {
                    return true
                }
                // The delta is positive when the finger moves left. From 500 to 300 the delta is
                // 200, which is over 150, so onScroll gets 20000. From 500 to 460 the delta is 40,
                // so dragBy gets 40 and a frame is drawn.
                val moveDelta = lastTouchX - touchX
                if (abs(moveDelta) > 150.0f) {
                    renderer.onScroll(moveDelta * 100)
                } else {
                    if (renderer.isCapturing()) {
                        renderer.stopRecording(true)
                    }
                    renderer.dragBy(moveDelta)
                    requestRender()
                }
                lastTouchX = touchX
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Elapsed nanoseconds are divided by 1,000,000 to give milliseconds, and under 200
                // ms counts as a click. A 150 ms touch that travels 60 px calls onScroll(60) and
                // returns without stopRecording.
                val isClick = (System.nanoTime() - downTime) / 1000000 < 200
                if (isClick) {
                    val delta = downTouchX - touchX
                    if (abs(delta) > 25.0f) {
                        renderer.onScroll(delta)
                        return true
                    }
                }
                // Slower or shorter gestures end with stopRecording(true).
                renderer.stopRecording(true)
                return true
            }
            else -> return true
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        renderer.setSize(width, height)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // State not created by this view goes to the superclass unchanged.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        renderer.restoreState(state)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // When the superclass returns null, nothing is saved. restoreState here copies the
        // renderer's snapshot into the new state, and a null snapshot gives 0 and 0.
        val savedState = super.onSaveInstanceState()?.let(::SavedState)
        savedState?.restoreState(renderer.takeResult())
        return savedState
    }

    override fun onPause() {
        // The renderer is cleared before super.onPause pauses the GL thread.
        renderer.clear(true)
        super.onPause()
    }

    class SavedState : View.BaseSavedState {
        var startIndex: Int = 0
            private set
        var endIndex: Int = 0
            private set

        constructor(superState: Parcelable) : super(superState)

        /**
         * Fields are read in the same order writeToParcel writes them: startIndex, then endIndex.
         */
        constructor(source: Parcel) : super(source) {
            startIndex = source.readInt()
            endIndex = source.readInt()
        }

        fun restoreState(snapshot: TimelineSnapshot?) {
            startIndex = snapshot?.startIndex ?: 0
            endIndex = snapshot?.endIndex ?: 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(startIndex)
            out.writeInt(endIndex)
        }

        companion object {
            /** Required by Android to recreate the state from a parcel. Do not rename. */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                    object : Parcelable.Creator<SavedState> {
                        override fun createFromParcel(parcel: Parcel): SavedState {
                            return SavedState(parcel)
                        }

                        override fun newArray(size: Int): Array<SavedState?> {
                            return arrayOfNulls(size)
                        }
                    }
        }
    }

    /**
     * Returns 0 when the view has no XML attributes.
     */
    fun getRulerColor(): Int = attributes?.rulerColor ?: 0

    fun getGridColor(): Int = attributes?.gridColor ?: 0
}
