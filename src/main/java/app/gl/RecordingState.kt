package app.gl

class RecordingState (
    private var recording: Boolean,
    private var recordingType: EditMode,
    private var index: Int
) {

    companion object {
        private val DEFAULT = RecordingState(false, EditMode.NONE, -1)
        /**
         * Every call returns the same mutable instance, so a setter called on it changes the
         * default for all callers.
         */
        fun getDefault() = DEFAULT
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
