/*
 * Turns a SaveDraftTaskQueueInteractorImpl from implProvider into the SaveDraftTaskQueueInteractor
 * binding by passing it through RecorderModule. Control runs from get() to implProvider.get(),
 * then to the static provide(), which calls the module and rejects a null result; both fields are
 * set once and never reassigned.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractorImpl;

/**
 * Provides SaveDraftTaskQueueInteractor through RecorderModule.provideSaveDraftTaskQueueInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class SaveDraftTaskQueueInteractorFactory implements Factory<SaveDraftTaskQueueInteractor> {

    private final RecorderModule module;
    /**
     * Its own scoping decides whether repeated get() calls receive one shared impl or a new one
     * each time.
     */
    private final Provider<SaveDraftTaskQueueInteractorImpl> implProvider;

    /**
     * Stores both references unchecked, so a null argument only shows up as an exception on the
     * first get().
     */
    public SaveDraftTaskQueueInteractorFactory(RecorderModule module, Provider<SaveDraftTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SaveDraftTaskQueueInteractorFactory create(RecorderModule module, Provider<SaveDraftTaskQueueInteractorImpl> implProvider) {
        return new SaveDraftTaskQueueInteractorFactory(module, implProvider);
    }

    /**
     * Callable without a factory instance when an impl is already built; checkNotNullFromProvides
     * throws NullPointerException if the module returns null, so the result is never null.
     */
    public static SaveDraftTaskQueueInteractor provide(RecorderModule module, SaveDraftTaskQueueInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideSaveDraftTaskQueueInteractor(impl));
    }

    @Override
    public SaveDraftTaskQueueInteractor get() {
        // The impl is obtained before the module runs, so a failure while building the impl
        // surfaces first.
        return provide(module, implProvider.get());
    }
}
