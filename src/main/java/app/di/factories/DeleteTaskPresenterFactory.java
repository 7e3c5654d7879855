/*
 * Produces DeleteTaskPresenter values by asking implProvider for a DeleteTaskPresenterImpl and
 * running it through DeleteTaskModule. The result is null-checked before it is returned.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenter;
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenterImpl;

/**
 * Provides DeleteTaskPresenter through DeleteTaskModule.provideDeleteTaskPresenter; get() caches
 * nothing, so each call asks implProvider again.
 */
public final class DeleteTaskPresenterFactory implements Factory<DeleteTaskPresenter> {

    /**
     * The same module object is used on every get().
     */
    private final DeleteTaskModule module;
    private final Provider<DeleteTaskPresenterImpl> implProvider;

    public DeleteTaskPresenterFactory(DeleteTaskModule module, Provider<DeleteTaskPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DeleteTaskPresenterFactory create(DeleteTaskModule module, Provider<DeleteTaskPresenterImpl> implProvider) {
        return new DeleteTaskPresenterFactory(module, implProvider);
    }

    public static DeleteTaskPresenter provide(DeleteTaskModule module, DeleteTaskPresenterImpl impl) {
        // Throws NullPointerException if provideDeleteTaskPresenter returns null, so callers get
        // either a non-null presenter or an exception.
        return Preconditions.checkNotNullFromProvides(module.provideDeleteTaskPresenter(impl));
    }

    @Override
    public DeleteTaskPresenter get() {
        // Whether two calls return the same presenter depends on implProvider and the module
        // method.
        return provide(module, implProvider.get());
    }
}
