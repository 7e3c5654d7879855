/*
 * Assembles the draft screen's presenter and its three interactors, then injects that presenter
 * into draft fragments. The builder creates DraftModule and MixerModule when they are not set and
 * requires an AppComponent. In initialize, three adapter providers read the task runner,
 * main-thread executor and HTTP client manager from that AppComponent. These feed the priority,
 * mixer and delete interactor factories, which are combined in the presenter factory. The
 * interactors and the presenter are each wrapped by DoubleCheck, so one component yields one
 * instance of each, and invoke passes the shared presenter to every fragment given to it.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import app.approval.DraftFragment;
import app.approval.DraftMembersInjector;
import app.injection.DeleteTaskQueueInteractorFactory;
import app.injection.DraftModule;
import app.injection.DraftPresenterFactory;
import app.injection.UpdateTaskPriorityInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.home.DraftPresenter;
import com.garmevex.dictate.rules.presenter.home.DraftPresenterImpl;
import com.garmevex.dictate.rules.presenter.home.DraftPresenterImpl_Factory;
import injection.AppComponent;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;
import mixer.MixerInteractorModule;
import mixer.MixerModule;

public final class DraftDependencyComponent implements ItemCallback {
    private Provider<UpdateTaskPriorityInteractorImpl> updatePriorityInteractorImplProvider;

    private Provider<UpdateTaskPriorityInteractor> updatePriorityInteractorProvider;

    private Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

    private Provider<DeleteTaskQueueInteractorImpl> deleteTaskQueueInteractorImplProvider;

    private Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

    private Provider<DraftPresenterImpl> draftPresenterImplProvider;

    private Provider<DraftPresenter> draftPresenterProvider;

    private Provider<InteractorRunner> interactorRunnerProvider;

    private Provider<TaskPoster> taskPosterProvider;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;

    private final DraftDependencyComponent self;

    private DraftDependencyComponent(DraftModule draftModule, MixerModule mixerModule, AppComponent appComponent) {
        self = this;
        initialize(draftModule, mixerModule, appComponent);
    }

    public static DraftComponentBuilder newBuilder() {
        return new DraftComponentBuilder();
    }

    private void initialize(final DraftModule draftModule, final MixerModule mixerModule,
                            final AppComponent appComponent) {
        // These three adapters must be assigned first, because the create calls below receive the
        // current field values; moving these lines later would hand null providers to the
        // interactor factories.
        this.interactorRunnerProvider = new TaskDataProvider(appComponent);
        this.taskPosterProvider = new SessionProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        this.updatePriorityInteractorImplProvider = UpdateTaskPriorityInteractorImpl_Factory.create(interactorRunnerProvider,
                taskPosterProvider, okHttpClientManagerProvider);
        // The impl provider alone builds a fresh UpdateTaskPriorityInteractorImpl on each get().
        // Wrapping the module's factory in DoubleCheck caches the first result, so every consumer
        // in this component shares one instance.
        this.updatePriorityInteractorProvider =
                DoubleCheck.provider(UpdateTaskPriorityInteractorFactory.create(draftModule, updatePriorityInteractorImplProvider));
        // interactorRunnerProvider and taskPosterProvider are shared by the priority, mixer and delete
        // interactors.
        this.recordingMixerInteractorBuilderProvider = DoubleCheck.provider(MixerInteractorModule.create(mixerModule, interactorRunnerProvider, taskPosterProvider));
        // This provider is unscoped like the priority impl provider; the DoubleCheck on the next
        // line is what limits it to one instance per component.
        this.deleteTaskQueueInteractorImplProvider = DeleteTaskQueueInteractorImpl_Factory.create(interactorRunnerProvider, taskPosterProvider);
        this.deleteTaskQueueInteractorProvider = DoubleCheck.provider(DeleteTaskQueueInteractorFactory.create(draftModule,
                deleteTaskQueueInteractorImplProvider));
        // Depends on the three memoized interactor providers, so it must follow their assignment.
        // Two presenters built from this impl provider would still reuse the same interactors.
        this.draftPresenterImplProvider = DraftPresenterImpl_Factory.create(updatePriorityInteractorProvider,
                recordingMixerInteractorBuilderProvider, deleteTaskQueueInteractorProvider);
        this.draftPresenterProvider = DoubleCheck.provider(DraftPresenterFactory.create(draftModule,
                draftPresenterImplProvider));
    }

    private DraftFragment injectDraftView(DraftFragment instance) {
        // The first call triggers the whole chain: the presenter, then the three interactors, then
        // the AppComponent lookups. Later calls reuse the cached presenter.
        DraftMembersInjector.injectPresenter(instance, draftPresenterProvider.get());
	return instance;
    }

    @Override
    public void invoke(DraftFragment draftView) {
        injectDraftView(draftView);
    }

    public static final class DraftComponentBuilder {
        private DraftModule draftModule;

        private MixerModule mixerModule;

        private AppComponent appComponent;

        private DraftComponentBuilder() {
        }

        public DraftComponentBuilder appComponent(AppComponent appComponent) {
	    this.appComponent = Preconditions.checkNotNull(appComponent);
	    return this;
	}

        public ItemCallback build() {
	    // Modules left unset are created with their no-argument constructors, so a caller only has
	    // to supply appComponent. A missing appComponent makes checkBuilderRequirement throw
	    // IllegalStateException.
	    if (draftModule == null) {
	        this.draftModule = new DraftModule();
	    }
	    if (mixerModule == null) {
                this.mixerModule = new MixerModule();
            }
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
	    return new DraftDependencyComponent(draftModule, mixerModule, appComponent);
        }

        public DraftComponentBuilder draftModule(DraftModule draftModule) {
	    this.draftModule = Preconditions.checkNotNull(draftModule);
	    return this;
        }

        public DraftComponentBuilder mixerModule(MixerModule mixerModule) {
	    this.mixerModule = Preconditions.checkNotNull(mixerModule);
	    return this;
        }
    }

    /**
     * Adapts the AppComponent getter to a Provider. get() queries the AppComponent on every call
     * instead of caching, and checkNotNullFromComponent throws NullPointerException if that getter
     * returns null.
     */
    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent appComponent;

        OkHttpClientManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public OkHttpClientManager get() {
	    return Preconditions.checkNotNullFromComponent(appComponent.getHttpClientManager());
        }
    }

    /**
     * Supplies the AppComponent's main-thread executor as a TaskPoster, reading it again on each
     * get() with the same null check.
     */
    private static final class SessionProvider implements Provider<TaskPoster> {
        private final AppComponent appComponent;

        SessionProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
	}

        @Override
        public TaskPoster get() {
	    return Preconditions.checkNotNullFromComponent(appComponent.getMainThreadExecutor());
        }
    }

    /**
     * Supplies the AppComponent's task runner as the InteractorRunner shared by all three
     * interactor factories; like the other adapters, it does no caching of its own.
     */
    private static final class TaskDataProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        TaskDataProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public InteractorRunner get() {
	    return Preconditions.checkNotNullFromComponent(appComponent.getTaskRunner());
        }
    }
}
