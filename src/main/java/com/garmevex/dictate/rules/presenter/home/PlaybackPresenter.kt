/*
 * Playback presenter contract: a permission check and invalidation reported through listeners,
 * plus a settable task id and status updates.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus

interface PlaybackPresenter {
    fun checkUserCanPlayback(listener: (canPlayback: Boolean) -> Unit)

    fun invalidate(listener: () -> Unit)

    var taskId: Int

    fun updateTask(playPauseStatus: PlayPauseStatus)
}
