/*
 * Supplies a RecorderUploadPresenter by asking implProvider for a RecorderUploadPresenterImpl and
 * passing it through RecorderUploadModule.bindRecorderUploadPresenter. The constructor and create
 * only store the two collaborators. get() does the work each time it is called and keeps no
 * instance of its own.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenter;
import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenterImpl;

public final class RecorderUploadPresenterFactory implements Factory<RecorderUploadPresenter> {

    private final RecorderUploadModule module;
    private final Provider<RecorderUploadPresenterImpl> implProvider;

    public RecorderUploadPresenterFactory(RecorderUploadModule module, Provider<RecorderUploadPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RecorderUploadPresenterFactory create(RecorderUploadModule module, Provider<RecorderUploadPresenterImpl> implProvider) {
        return new RecorderUploadPresenterFactory(module, implProvider);
    }

    public static RecorderUploadPresenter provide(RecorderUploadModule module, RecorderUploadPresenterImpl impl) {
        // checkNotNullFromProvides throws a NullPointerException if the module method returns
        // null, so a null never reaches an injection site.
        return Preconditions.checkNotNullFromProvides(module.bindRecorderUploadPresenter(impl));
    }

    @Override
    public RecorderUploadPresenter get() {
        return provide(module, implProvider.get());
    }
}
