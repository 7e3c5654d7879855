/*
 * Decides whether the current user may use playback and pushes a task's play or pause state
 * through PlaybackInteractor. taskId starts at -1, which means no task, so updateTask does nothing
 * until an id is set. invalidate sends -1 with INIT to clear the interactor.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractor
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

class PlaybackPresenterImpl(private val playbackInteractor: PlaybackInteractor) :
  PlaybackPresenter {

  override var taskId: Int
    get() = _taskId
    set(value) {
      _taskId = value
    }
  private var _taskId: Int = -1

  override fun checkUserCanPlayback(allowed: (Boolean) -> Unit) {
    val realm = Realm.getDefaultInstance()
    val user = loadValidUser(realm)
    // Without a valid user, playback is not allowed
    val canPlayback = user?.let { !(it.userSettings?.playbackBlocked ?: false) } ?: false
    // The value is computed before close, since the managed user can't be read once its realm is
    // closed.
    realm.close()
    allowed(canPlayback)
  }

  override fun invalidate(completed: () -> Unit) {
    playbackInteractor.taskId = -1
    playbackInteractor.playPauseStatus = PlayPauseStatus.INIT
    playbackInteractor.execute {
      completed()
    }
  }

  override fun updateTask(playPauseStatus: PlayPauseStatus) {
    if (taskId != -1) {
      playbackInteractor.taskId = taskId
      playbackInteractor.playPauseStatus = playPauseStatus
      playbackInteractor.execute {
        // no op
      }
    }
  }
}
