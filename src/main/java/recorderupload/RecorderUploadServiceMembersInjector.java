/*
 * Sets RecorderUploadService's recorderUploadPresenter field directly; the value passed is stored
 * as is, with no null check.
 */
package recorderupload;

import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenter;
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService;

public final class RecorderUploadServiceMembersInjector {
    public static void injectPresenter(RecorderUploadService instance, RecorderUploadPresenter recorderUploadPresenter) {
        instance.recorderUploadPresenter = recorderUploadPresenter;
    }
}
