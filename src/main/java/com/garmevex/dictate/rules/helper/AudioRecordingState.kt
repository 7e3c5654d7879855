package com.garmevex.dictate.rules.helper

/**
 * State of the recorder. value is what broadcasts ("RecordingState") and Layer.type carry, and
 * values()[value] reads it back, so it equals the constant's position.
 */
enum class AudioRecordingState(val value: Int) {
    IDLE_MODE(0),
    RECORDING_MODE(1),
    INSERT_MODE(2),
    OVERWRITE_MODE(3),
    PLAYBACK_MODE(4),
    STOPPED_MODE(5),
    SENDING_MODE(6)
}
