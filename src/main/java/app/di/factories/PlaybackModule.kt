/*
 * Binds the playback interactor and presenter implementations to their interfaces by returning the
 * given instance as is; the module builds nothing itself, so each object's lifetime is set
 * wherever the implementation is created.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractor
import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractorImpl
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenter
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenterImpl

class PlaybackModule {
    fun providePlaybackInteractor(playbackInteractor: PlaybackInteractorImpl): PlaybackInteractor {
        return playbackInteractor
    }

    fun providePlaybackPresenter(playbackPresenter: PlaybackPresenterImpl): PlaybackPresenter {
        return playbackPresenter
    }
}
