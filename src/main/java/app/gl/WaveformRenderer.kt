/*
 * Renders a WaveformScene for GLSurfaceView and moves it in one of two ways: scroll momentum from
 * onScroll that decays each frame, or elapsed time while recording. The renderer is also the
 * scene's callback and amplitude requester, so the scene pulls samples and reports position and
 * finish events through it. resize sets the viewport, blending and matrices and loads the scene.
 * Each onDrawFrame then advances, draws, checks whether motion has ended and captures any pending
 * screenshot. The flags and progress are shared by these paths; stopRecording clears them and
 * reports through RecordingCallback.
 */
package app.gl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import io.tpro.timelineview.TimelineViewGLSurfaceView
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * This class serves as the renderer for the OpenGL drawn audio amplitudes.
 */
class WaveformRenderer(private val context: Context, private val callback: RecordingCallback) :
    GLSurfaceView.Renderer, WaveformSceneCallback, AmplitudeRequester {

    /**
     * Read only in onSurfaceCreated, so a colour set later takes effect when the surface is next
     * created.
     */
    private var color: Int = 0
    private var aspectRatio = 0f
    /**
     * Stays -1 until resize or setSize runs.
     */
    private var width = -1f
    private var height = -1f
    /**
     * While true, checkProgress keeps progress instead of decaying it. startRecording and
     * onFinished set it; advanceProgress clears it.
     */
    private var ready = false
    private var reverse = false
    private var halfSize = 0f
    private var halfExtent = 0f
    /**
     * Scroll momentum. advanceProgress caps it at 1, checkProgress lowers it by 0.005 per frame
     * towards 0, and an unforced stopRecording acts once it reaches 0.
     */
    private var progress = 0f
    private var recording = false
    private var animating = false
    private var cancelPending = false
    var recordingType = EditMode.APPEND
        private set

    private val mvpMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    private val vpMatrix = FloatArray(16)
    private val orthoMatrix = FloatArray(16)
    private val perspectiveMatrix = FloatArray(16)
    private val waveform = WaveformScene(this, this)
    /**
     * Stays true until waveform.init succeeds, so each resize retries the load. clear sets it
     * again.
     */
    private var needsLoad = true
    private var amplitudeSource: AmplitudeSource? = null
    /**
     * Base time for checkTime, reset by startRecording.
     */
    private var startNanos = -1L
    private var lastSeconds = 0f
    private var screenshotCallback: ((Bitmap) -> Unit)? = null
    private var screenshotPending = false
    private var positionListener: PositionListener? = null

    /**
     * Clearing ready lets the momentum decay in later frames.
     */
    private fun advanceProgress(scroll: Float) {
        ready = false
        animating = true
        progress = min(progress + scroll, 1f)
        callback.onChanged()
    }

    /**
     * Runs after the frame is drawn, so it reads that frame's pixels. The pending flag is cleared
     * first, so one request yields one bitmap.
     */
    private fun captureFrame(gl: GL10?) {
        if ( screenshotPending) {
            screenshotPending = false
            println("[TIMELINEVIEW] Taking screenshot")
            val size = width.toInt() * height.toInt()
            val b = IntBuffer.allocate(size)
            val bt = IntBuffer.allocate(size)
            GLES20.glReadPixels(0, 0, width.toInt(), height.toInt(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b)
            // OpenGL rows run bottom to top, so the image is flipped vertically.
            for (it in 0 until height.toInt()) {
                for (it2 in 0 until width.toInt()) {
                    // Source row it goes to row height-it-1; with height 100, row 0 lands in row
                    // 99.
                    bt.put((height.toInt() - it - 1) * width.toInt() + it2, b[it * width.toInt() + it2])
                }
            }
            val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(bt)
            screenshotCallback?.invoke(bitmap)
            screenshotCallback = null
            println("[TIMELINEVIEW] Screenshot taken")
        }
    }

    /**
     * Only runs while animating and not recording. With width 1000 and progress 0.5, diff is
     * 0.0005 and the scene moves 0.05. Without ready, progress falls from 1 to 0 in 200 frames.
     */
    private fun checkProgress() {
        if (animating && !recording) { // We are scrolling
            var diff = progress / width // Travel space
            if (reverse) diff = -diff // If reverse, goes to other side
            moveWaveform(diff * 100f)
            val decrement = 0.005f
            progress = max(0f, if (ready) progress else progress - decrement) // Slow down unless ready, never below 0
        }
    }

    private fun checkTime() {
        if (!recording) {
            return
        }
        // Seconds since startRecording. The scene moves by the change since the last frame divided
        // by 10; a 0.016 s frame moves it 0.0016.
        val seconds = (System.nanoTime() - startNanos) / 1000000000f
        val frameRate = 10f
        moveWaveform((seconds - lastSeconds) / frameRate)
        lastSeconds = seconds
    }

    /**
     * If the scene is already past the end in this direction, checkEnd snaps it there and the
     * scroll is skipped. The second check snaps any overshoot.
     */
    private fun moveWaveform(diff: Float) {
        val forward = diff > 0
        if (checkEnd(forward)) {
            return
        }
        waveform.onScrolled(diff)
        checkEnd(forward)
    }

    private fun resize(width: Int, height: Int) {
        this.width = round(width.toFloat())
        this.height = round(height.toFloat())
        GLES20.glViewport(0, 0, width, height)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glCullFace(GLES20.GL_BACK)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        aspectRatio = this.width / this.height
        val ratio = aspectRatio
        // With the eye placed at z = -3 in onDrawFrame, near 3 and far 7 keep world z from 0 to 4
        // visible.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1f, 1f, 3f, 7f)
        val landscape = width > height
        val ratioX = if (landscape) aspectRatio else 1f
        // This works out to 1 in both orientations.
        val ratioY = if (landscape) 1f else ratioX
        Matrix.frustumM(perspectiveMatrix, 0, -ratioX, ratioX, -1f / ratioY, 1f / ratioY, 1f, 10f)
        // For 1920x1080 this gives halfSize 960 and halfExtent 540.
        halfSize = (if (landscape) this.width else this.height) / 2f
        halfExtent = (if (landscape) this.height else this.width) / 2f
        Matrix.orthoM(orthoMatrix, 0, -halfExtent, halfExtent, -halfExtent, halfExtent, 0.1f, 100f)
        Matrix.multiplyMM(vpMatrix, 0, perspectiveMatrix, 0, orthoMatrix, 0)
        if (needsLoad) {
            needsLoad = !waveform.init(context.assets, ratioX, halfSize, halfExtent)
        }
        // Every surface change jumps to the end when samples exist, otherwise to the start.
        if (waveform.amplitudeCount > 0) {
            playForward()
        } else {
            rewind()
        }
    }

    private fun checkEnd(forward: Boolean): Boolean {
        // Snapping is skipped here so recording in an edit mode can move past either end.
        if (recording && recordingType != EditMode.NONE) {
            // No end checks while recording with an edit mode.
            return false
        }
        if (forward == false && waveform.position > 0 == false) {
            rewind()
            return true
        }
        else if (forward) {
            // With 50 amplitudes, position 50 snaps to the end.
            if (waveform.position > waveform.amplitudeCount - 1) {
                playForward()
                return true
            }
        }
        return false
    }

    val sampleCount get() = waveform.amplitudeCount

    fun onScroll(scroll: Float) {
        // Because aspectRatio is width/height, this equals |scroll|/height. Scrolls at or under 5%
        // of the height are ignored.
        val progress = (abs(scroll) / width) * aspectRatio
        val threshold = 0.05f
        if (progress > threshold) {
            val reverse = scroll < 0
            // A change of direction stops the current motion and drops its momentum before the new
            // amount is added.
            if (reverse != this.reverse) {
                stopRecording(true)
                this.progress = 0f
                this.reverse = reverse
            }
            advanceProgress(progress)
        }
    }

    fun isPaused(): Boolean {
        return !ready || !animating
    }

    fun playForward() {
        if (recording) {
            // Can't scroll while recording.
            return
        }
        stopRecording(true)
        waveform.scrollToEnd()
    }

    /**
     * Unlike playForward, this also runs while recording, and stopRecording(true) ends the
     * recording.
     */
    fun rewind() {
        stopRecording(true)
        waveform.scrollToStart()
    }

    val cursor get() = waveform.position

    fun resetWaveform() {
        waveform.reset()
    }

    override fun isRecording(): Boolean {
        return recording
    }

    fun isAnimating(): Boolean {
        return animating
    }

    fun isCapturing(): Boolean {
        return recording
    }

    fun isReady() = ready

    fun startRecording(record: Boolean, type: EditMode): Boolean {
        // An APPEND start that is not at the end returns false and changes no state.
        if (type == EditMode.APPEND && !waveform.isAtEnd()) {
            return false
        }
        recording = record
        recordingType = type
        if (record && waveform.isAtEnd()) {
            waveform.scrollToEnd()
        }
        reverse = false
        // With ready true and progress 1, a start with record false leaves checkProgress moving
        // the scene steadily instead of decaying.
        progress = 1f
        ready = true
        animating = true
        startNanos = System.nanoTime()
        lastSeconds = 0f
        return true
    }

    fun resetState() {
        ready = false
        animating = false
        recording = false
        progress = 0f
    }

    fun stopRecording(force: Boolean = false) {
        // Called unforced every frame, so momentum ends on the first frame progress is 0.
        // resetState runs before playForward, which makes playForward's own stopRecording(true)
        // return at once because animating is now false.
        if (animating && (force || progress <= 0.0f)) {
            if (cancelPending) {
                cancelPending = false
                resetState()
                return
            }
            resetState()
            callback.onCancelled()
            if (waveform.isAtEnd()) {
                playForward()
                callback.onFinished()
            }
            else if (waveform.isAtStart) {
                rewind()
                callback.onFinished()
            }
        }
    }

    fun takeResult(): TimelineSnapshot? {
        stopRecording(true)
        return waveform.getState()
    }

    fun isAvailable(samples: Int): Boolean {
        return waveform.isAtEnd(samples)
    }

    val isAppending get() = recordingType == EditMode.APPEND

    /**
     * Stops any running animation and jumps to a specific spot in the waveform.
     */
    fun seekTo(position: Int) {
        stopRecording(true)
        waveform.seek(position)
    }

    fun dragBy(distance: Float) {
        if (animating) {
            stopRecording()
        }
        // Unlike checkProgress, there is no ×100 factor: with width 1000, a 50 pixel drag moves
        // the scene 0.05.
        val diff = distance / width
        moveWaveform(diff)
    }

    fun clear(force: Boolean) {
        // resetState clears animating first, so the following stopRecording(true) fires no
        // callbacks.
        resetState()
        stopRecording(true)
        // Makes the next resize load the released scene again.
        needsLoad = true
        waveform.release()
    }

    fun isFull(): Boolean {
        return waveform.isReady
    }

    fun setScreenshotCallback(result: (Bitmap) -> Unit) {
        if (screenshotPending) {
            return
        }
        screenshotCallback = result
        // The bitmap is produced at the end of a later onDrawFrame. Further requests are ignored
        // until then.
        screenshotPending = true
        callback.onFinished()
    }

    fun setWaveformState(attributes: TimelineViewGLSurfaceView.Attributes?) {
        if (attributes == null) {
            return
        }
        color = attributes.backgroundColor
        waveform.applyAttributes(attributes)
    }

    fun setAmplitudes(
        amplitudes: List<Float>,
        clear: Boolean,
        start: Int,
        end: Int,
        mode: EditMode
    ) {
        waveform.setAmplitudes(amplitudes, clear, start, end, mode)
    }

    fun setSize(width: Int, height: Int) {
        // Unlike resize, this does not round, touch GL state or rebuild matrices.
        this.width = width.toFloat()
        this.height = height.toFloat()
        aspectRatio = this.width / this.height
    }

    fun restoreState(state: TimelineViewGLSurfaceView.SavedState) = waveform.setPendingState(state)

    fun setAmplitudeSource(source: AmplitudeSource?) {
        this.amplitudeSource = source
    }

    fun setPositionListener(listener: PositionListener?) {
        this.positionListener = listener
    }

    override fun onDrawFrame(gl: GL10?) {
        // Motion comes first so the draw shows the new position. The unforced stopRecording after
        // the draw ends spent momentum, and the capture comes last so it reads the finished frame.
        checkProgress()
        checkTime()
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0)
        waveform.draw(mvpMatrix, vpMatrix)
        stopRecording()
        captureFrame(gl)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        resize(width, height)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Colour channels from 0 to 255 are scaled to 0..1 with opaque alpha.
        GLES20.glClearColor(
            Color.red(color).toFloat() / 255f,
            Color.green(color).toFloat() / 255f,
            Color.blue(color).toFloat() / 255f,
            1.0f
        )
    }

    override fun updateAmplitude() {
        // A sample is taken only while all four conditions hold and a source is set.
        if (recording && animating && ready && recordingType != EditMode.NONE) {
            amplitudeSource?.let {
                waveform.addAmplitude(recordingType, it.amplitude)
            }
        }
    }

    override fun onFinished() {
        reverse = false
        // Setting ready keeps the momentum from decaying.
        ready = true
        animating = true
        callback.onChanged()
    }

    override fun onPositionChanged(position: Int) {
        positionListener?.onPosition(position)
    }

}
