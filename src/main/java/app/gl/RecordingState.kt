package app.gl

class RecordingState (
    private var recording: Boolean,
    private var recordingType: EditMode,
    private var index: Int
) {

    companion object {
        /**
         * Every call returns a fresh instance, so a setter called on it changes no other caller's
         * default.
         */
        fun getDefault() = RecordingState(false, EditMode.NONE, -1)
    }

    fun getIndex() = index
    fun isRecording() = recording
    fun getRecordingType() = recordingType

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setRecording(recording: Boolean) {
        this.recording = recording
    }

    fun setRecordingType(recordingType: EditMode) {
        this.recordingType = recordingType
    }

}

// The property forms RecorderService reads and writes.
var RecordingState.index: Int
    get() = getIndex()
    set(value) = setIndex(value)

var RecordingState.isRecording: Boolean
    get() = isRecording()
    set(value) = setRecording(value)

var RecordingState.recordingType: EditMode
    get() = getRecordingType()
    set(value) = setRecordingType(value)

val RecordingState.Companion.default: RecordingState
    get() = getDefault()
