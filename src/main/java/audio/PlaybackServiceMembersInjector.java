/*
 * Writes the presenter straight into a PlaybackService's playbackPresenter field, with no null
 * check.
 */
package audio;

import com.garmevex.dictate.rules.presenter.home.PlaybackPresenter;
import com.garmevex.dictate.service.audio.PlaybackService;

public final class PlaybackServiceMembersInjector {
    public static void injectPresenter(PlaybackService instance, PlaybackPresenter playbackPresenter) {
        instance.playbackPresenter = playbackPresenter;
    }
}
