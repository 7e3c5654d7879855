package com.garmevex.dictate.rules.domain.model.event

/**
 * Playback state of a task. value is stored in Realm and read back with values()[value], so it
 * equals the constant's position.
 */
enum class PlayPauseStatus(val value: Int) {
    INIT(0),
    PLAYING(1),
    PAUSED(2),
    BUFFERING(3),
    PLAYBACK_ERROR(4)
}
