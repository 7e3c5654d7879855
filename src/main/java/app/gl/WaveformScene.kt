/*
 * Keeps a set of GL renderers for a waveform timeline scrolled to one shared center index. init
 * must run with a current GL context before anything else. It compiles and attaches a flat-color
 * shader pair, builds each renderer from the bar offsets, links the program and applies any state
 * left by setPendingState. Until init has run, the !! accesses throw. The seek, setAmplitudes,
 * onScrolled and scroll-to-edge calls move the track, labels and playhead together. draw then
 * binds the shared program for the renderers that take it, and release frees the GL objects.
 */
package app.gl

import android.content.res.AssetManager
import android.opengl.GLES20
import io.tpro.timelineview.TimelineViewGLSurfaceView

class WaveformScene(
    private val callback: WaveformSceneCallback,
    private val amplitudeRequester: AmplitudeRequester
) : WaveformCallback, RecordingStateSource {

    companion object

    /**
     * The track owns the amplitude list and center index that every position query reads; it stays
     * null until init, so the getters fall back to 0.
     */
    private var track: WaveformTrack? = null
    private var ticks: ColorRect? = null
    private var rings: CircleRenderer? = null
    private var bars: DualBar? = null
    private var waves: Marker? = null
    private var baseline: BarDrawer? = null
    private var cursor: ColoredQuad? = null
    private var playhead: Ruler? = null
    /**
     * GL object names, 0 until init creates them; release deletes all three.
     */
    private var program = 0
    private var positionHandle = 0
    private var vertexShader = 0
    private var fragmentShader = 0
    /**
     * These hold the integers copied in applyAttributes; init runs them through ColorUtils.toRgb,
     * so applyAttributes must come before init or they stay 0.
     */
    private var lineColor = 0
    private var lineWidth = 0
    private var textColor = 0
    private var textSize = 0
    private var textOffset = 0
    /**
     * Filled when a saved state arrives before the surface exists; init applies it once and clears
     * it.
     */
    private var pendingState: TimelineViewGLSurfaceView.SavedState? = null
    /**
     * Built eagerly, unlike the other renderers, so it can take setStartOffset from
     * applyAttributes before init.
     */
    private var labels = TimelineRenderer(this)

    override
    fun onCenterChanged(center: Int) {
        callback.onPositionChanged(center)
    }

    override
    /**
     * A record request from the track or labels is reported to the owner as finished.
     */
    fun onRecordRequested() {
        callback.onFinished()
    }

    val amplitudeCount: Int
        get() = track?.getAmplitudes()?.size ?: 0

    /**
     * Throws if init has not created the track.
     */
    fun addAmplitude(recordingType: EditMode, amp: Float) {
        track!!.addAmplitude(recordingType, amp)
    }

    val position: Int
        get() = track?.getCenterIndex() ?: 0

    /**
     * Labels are rebuilt after the track is cleared so they read the emptied data.
     */
    fun reset() {
        track!!.reset()
        labels.updateLabels()
    }

    /**
     * The vPosition handle is looked up on every frame and handed, with the program, to the
     * flat-color renderers; rings and labels take only a matrix, and labels use the separate text
     * matrix.
     */
    fun draw(matrix: FloatArray, matrixText: FloatArray) {
        GLES20.glUseProgram(program)
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition")
        GLES20.glEnableVertexAttribArray(positionHandle)
        baseline!!.draw(matrix, positionHandle, program)
        waves!!.draw(matrix, positionHandle, program)
        track!!.draw(matrix, positionHandle, program)
        bars!!.draw(matrix, positionHandle, program)
        playhead!!.draw(matrix, positionHandle, program)
        ticks!!.draw(matrix, positionHandle, program)
        rings!!.draw(matrix)
        labels.draw(matrixText)
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    /**
     * Returns null before init; otherwise pairs the track center with the labels' current tick and
     * tick arrays.
     */
    fun getState(): TimelineSnapshot? {
        val track = this.track ?: return null
        return TimelineSnapshot(
            track.getCenterIndex(),
            labels.currentTick,
            labels.tickPositions,
            labels.tickOffsets,
            labels.tickValues,
            labels.tickLabels
        )
    }

    /**
     * True when the center is within id of the amplitude count: with 100 amplitudes and id 2, it
     * is true from center 98 on.
     */
    fun isAtEnd(id: Int = 0) = track!!.getCenterIndex() >= track!!.getAmplitudes().size - id
    override fun isRecording(): Boolean {
        return callback.isRecording()
    }

    val isAtStart: Boolean get() = track!!.getCenterIndex() == 0

    /**
     * A relative move clamped to the data: with center 10 and size 50, i = 45 gives 55 and jumps
     * to the end, and i = -15 gives -5 and jumps to the start; while recording, those edge jumps
     * do nothing.
     */
    fun seek(i: Int) {
        val size = track!!.getAmplitudes().size
        if (track!!.getCenterIndex() + i >= size) {
            scrollToEnd()
        } else if (track!!.getCenterIndex() + i <= 0) {
            scrollToStart()
        } else {
            val centerPosition = track!!.getCenterIndex() + i
            track!!.scrollTo(centerPosition)
            labels.scrollTo(centerPosition)
            playhead!!.scrollTo(centerPosition)
        }
    }

    val isReady: Boolean
        get() = track != null && ticks != null && rings != null && bars != null && waves != null &&
                baseline != null && cursor != null && playhead != null

    /**
     * With doCalculations, APPEND and NONE put the center at the end, while OVERWRITE and INSERT
     * shift it by trimOffset (center 40, trim 5 gives 45); the result is then clamped like seek.
     */
    fun setAmplitudes(
        amplitudes: List<Float>,
        doCalculations: Boolean,
        trimOffset: Int,
        centerPosition: Int,
        recordingType: EditMode
    ) {
        var centerPosition = centerPosition
        if (doCalculations) {
            when (recordingType) {
                EditMode.APPEND, EditMode.NONE -> centerPosition = amplitudes.size
                EditMode.OVERWRITE, EditMode.INSERT -> centerPosition = centerPosition + trimOffset
            }
        }
        // New amplitudes go in before clamping, so scrollToEnd measures the new size through
        // amplitudeCount.
        track!!.setAmplitudes(amplitudes)
        if (centerPosition <= 0) {
            scrollToStart()
        } else if (centerPosition >= amplitudes.size) {
            scrollToEnd()
        } else {
            track!!.scrollTo(centerPosition)
            labels.scrollTo(centerPosition)
            playhead!!.scrollTo(centerPosition)
        }
    }

    fun setPendingState(state: TimelineViewGLSurfaceView.SavedState) {
        pendingState = state
    }

    /**
     * Returns false after printing the stack trace if any step throws; renderers built before the
     * failure stay set, so isReady can be false.
     */
    fun init(
        assetManager: AssetManager,
        colorRed: Float,
        viewHeight: Float,
        aspectRatio: Float
    ): Boolean {
        try {
            val vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}"
            val fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}"
            vertexShader = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
            fragmentShader = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
            program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            bars = DualBar(colorRed)
            waves = Marker(colorRed)
            // offsets[1] anchors the baseline, track and cursor, and offsets[0] anchors the ruler.
            val offsets = bars!!.startCoords()
            baseline = BarDrawer(colorRed, offsets[1], ColorUtils.toRgb(lineColor))
            val textColorRgb = ColorUtils.withAlpha(ColorUtils.toRgb(textSize), 1.0f)
            labels.initialize(assetManager, viewHeight, aspectRatio, textColorRgb)
            val waveColorRgb = ColorUtils.withAlpha(ColorUtils.toRgb(textColor), 0.65f)
            track = WaveformTrack(this, amplitudeRequester, offsets[1])
            track!!.setStyle(colorRed, waveColorRgb)
            val dualOffsets = bars!!.endCoords()
            val tickColorRgb = ColorUtils.withAlpha(ColorUtils.toRgb(lineWidth), 1.0f)
            ticks = ColorRect(colorRed, tickColorRgb, dualOffsets[0])
            val ringScale = offsets[0] - offsets[1]
            val ringSize = floatArrayOf(0.015f, 0.015f)
            // The vertical term simplifies to offsets[0] - 0.0025, because offsets[1] + ringScale
            // equals offsets[0] and -0.0075 + 0.005 is -0.0025.
            val ringOffsets = floatArrayOf(0f, offsets[1] + ringScale - (0.015f / 2) + 0.005f, 0f)
            rings = CircleRenderer(20, ringOffsets, tickColorRgb, ringSize)
            val playheadColorRgb = ColorUtils.withAlpha(ColorUtils.toRgb(lineWidth), 1.0f)
            cursor = ColoredQuad(colorRed, playheadColorRgb, offsets[1], dualOffsets[0])
            val rulerColorRgb = ColorUtils.withAlpha(ColorUtils.toRgb(textOffset), 0.5f)
            playhead = Ruler(colorRed, rulerColorRgb, offsets[0])
            // Linking happens only after both shaders are attached, and before draw uses the
            // program.
            GLES20.glLinkProgram(program)
            // Restore a state saved before the GL surface was created
            val state = pendingState ?: return true
            // The center index goes to the track first, then the labels take the full state;
            // clearing it keeps a later init from reapplying it.
            track!!.setCenterIndex(state.startIndex)
            labels.setState(state)
            pendingState = null
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    /**
     * Ignored while recording; labels and playhead move to the amplitude count, one past the last
     * index.
     */
    fun scrollToEnd() {
        if (callback.isRecording()) return
        track!!.scrollToEnd()
        labels.scrollTo(amplitudeCount)
        playhead!!.scrollTo(amplitudeCount)
    }

    fun scrollToStart() {
        if (callback.isRecording()) return
        track!!.scrollToStart()
        labels.reset()
        playhead!!.resetOffset()
    }

    /**
     * Only rings has its own resources freed here; GL ignores deleting name 0, so calling this
     * before init is harmless.
     */
    fun release() {
        rings?.release()
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteShader(fragmentShader)
        GLES20.glDeleteShader(vertexShader)
    }

    /**
     * The fontSize attribute becomes the labels' start offset.
     */
    fun applyAttributes(attrs: TimelineViewGLSurfaceView.Attributes) {
        lineColor = attrs.gridColor
        lineWidth = attrs.timePickerColor
        textColor = attrs.amplitudeColor
        textSize = attrs.timerTextColor
        textOffset = attrs.rulerColor
        labels.setStartOffset(attrs.fontSize)
    }

    /**
     * The track scrolls first so the playhead receives the updated center index.
     */
    fun onScrolled(distance: Float) {
        track!!.scrollBy(distance)
        labels.scrollBy(distance)
        playhead!!.scrollBy(distance, track!!.getCenterIndex())
    }
}
