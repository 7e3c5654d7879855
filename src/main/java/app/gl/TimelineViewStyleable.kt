/*
 * Re-exports the TimelineViewGLSurfaceView styleable array and its attribute indices from R, so
 * view code reads them from one object.
 */
package app.gl

import com.garmevex.speech.write.R

/**
 * The TimelineViewGLSurfaceView styleable and the indices of its attributes.
 */
object TimelineViewStyleable {
    /**
     * Pass this array to obtainStyledAttributes. Each index below is a position in the resulting
     * TypedArray.
     */
    val TimelineViewGLSurfaceView: IntArray = R.styleable.TimelineViewGLSurfaceView
    val backgroundColor = R.styleable.TimelineViewGLSurfaceView_backgroundColor
    val gridColor = R.styleable.TimelineViewGLSurfaceView_gridColor
    val timePickerColor = R.styleable.TimelineViewGLSurfaceView_timePickerColor
    val amplitudeColor = R.styleable.TimelineViewGLSurfaceView_amplitudeColor
    val timerTextColor = R.styleable.TimelineViewGLSurfaceView_timerTextColor
    val fontSize = R.styleable.TimelineViewGLSurfaceView_fontSize
    val rulerColor = R.styleable.TimelineViewGLSurfaceView_rulerColor
}
