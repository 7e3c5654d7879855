/*
 * Wires a PlaybackService with its presenter. The builder gathers a PlaybackModule and an
 * AppComponent; the private constructor runs initialize, which chains providers: two adapters read
 * the task runner and main-thread executor from the AppComponent, PlaybackInteractorImpl_Factory
 * combines them, the module turns that into the PlaybackInteractor, and that interactor feeds the
 * presenter. inject sets the presenter on the service, and because interactor and presenter are
 * cached per component, every service injected through one component gets the same presenter.
 */
package app.di.task;

import app.di.factories.PlaybackInteractorFactory;
import app.di.factories.PlaybackModule;
import app.di.factories.PlaybackPresenterFactory;
import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractorImpl_Factory;
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenter;
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenterImpl;
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenterImpl_Factory;
import com.garmevex.dictate.service.audio.PlaybackService;
import javax.inject.Provider;
import injection.AppComponent;
import audio.PlaybackServiceMembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class PlaybackComponent implements PlaybackServiceInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<PlaybackInteractorImpl> playbackInteractorImpl;
    private Provider<PlaybackInteractor> playbackInteractorProvider;
    private Provider<PlaybackPresenter> playbackPresenterProvider;
    private Provider<PlaybackPresenterImpl> playbackPresenterImpl;
    private Provider<TaskPoster> taskPosterProvider;
    private final PlaybackComponent self = this;

    public static PlaybackComponentBuilder builder() {
        return new PlaybackComponentBuilder();
    }

    /**
     * Fields are assigned in dependency order because each provider is passed by value into the
     * next factory; moving a line below its consumer would pass null into that factory.
     */
    private void initialize(PlaybackModule playbackModule, AppComponent appComponent) {
        this.interactorRunnerProvider = new ApiServiceProvider(appComponent);
        this.taskPosterProvider = new SessionApiProvider(appComponent);
        this.playbackInteractorImpl = PlaybackInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        // Wrapping in DoubleCheck makes the module's interactor lazy and single for this
        // component: nothing is built until the first get, and later gets return that object.
        this.playbackInteractorProvider = DoubleCheck.provider(PlaybackInteractorFactory.create(playbackModule, this.playbackInteractorImpl));
        this.playbackPresenterImpl = PlaybackPresenterImpl_Factory.create(this.playbackInteractorProvider);
        this.playbackPresenterProvider = DoubleCheck.provider(PlaybackPresenterFactory.create(playbackModule, this.playbackPresenterImpl));
    }

    /**
     * initialize only creates providers, so the first injection is where the AppComponent is
     * queried and the interactor and presenter are actually built.
     */
    private PlaybackService injectPlaybackService(PlaybackService playbackService) {
        PlaybackServiceMembersInjector.injectPresenter(playbackService, this.playbackPresenterProvider.get());
        return playbackService;
    }

    @Override // app.di.task.PlaybackServiceInjector
    public void inject(PlaybackService playbackService) {
        injectPlaybackService(playbackService);
    }

    private PlaybackComponent(PlaybackModule playbackModule, AppComponent appComponent) {
        initialize(playbackModule, appComponent);
    }

    public static final class PlaybackComponentBuilder {
        private AppComponent appComponent;
        private PlaybackModule playbackModule;

        private PlaybackComponentBuilder() {
        }

        public PlaybackComponentBuilder playbackModule(PlaybackModule playbackModule) {
            this.playbackModule = Preconditions.checkNotNull(playbackModule);
            return this;
        }

        public PlaybackComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * A module left unset is replaced by a new default PlaybackModule, while a missing
         * AppComponent makes checkBuilderRequirement throw IllegalStateException.
         */
        public PlaybackServiceInjector build() {
            if (this.playbackModule == null) {
                this.playbackModule = new PlaybackModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new PlaybackComponent(this.playbackModule, this.appComponent);
        }
    }

    /**
     * Turns getTaskRunner into a Provider, calling it on every get; a null return becomes a
     * NullPointerException from checkNotNullFromComponent.
     */
    private static final class ApiServiceProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override // providers.Provider
        public InteractorRunner get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getTaskRunner());
        }
    }

    /**
     * Provides the TaskPoster by calling getMainThreadExecutor on each get, with the same null
     * check.
     */
    private static final class SessionApiProvider implements Provider<TaskPoster> {
        private final AppComponent appComponent;

        SessionApiProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override // providers.Provider
        public TaskPoster get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getMainThreadExecutor());
        }
    }
}
