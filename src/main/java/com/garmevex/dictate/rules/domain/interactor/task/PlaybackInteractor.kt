/*
 * Contract for setting a task's play/pause state; the callback is a plain no-argument completion
 * lambda.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus

interface PlaybackInteractor: Interactor<() -> Unit> {
    var taskId: Int
    var playPauseStatus: PlayPauseStatus?
}
