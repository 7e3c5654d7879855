/*
 * Fills the two injected fields of a RecorderService: its presenter, and the TaskPoster stored as
 * mainThread. Each method sets one field, and neither depends on the other.
 */
package audio;

import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenter;
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService;

import taskexecutor.TaskPoster;

public final class RecorderMembersInjector {
    public static void injectPresenter(RecorderService instance, RecorderPresenter recorderPresenter) {
        instance.recorderPresenter = recorderPresenter;
    }

    public static void injectTaskPoster(RecorderService instance, TaskPoster mainThread) {
        instance.mainThread = mainThread;
    }
}
