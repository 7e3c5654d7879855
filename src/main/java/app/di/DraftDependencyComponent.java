package app.di;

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

/**
 * Builds the presenter graph for DraftFragment and injects it through accept. Create instances
 * with DraftComponentBuilder, since the constructor is private.
 */
public final class DraftDependencyComponent implements ItemCallback {
    private ab.a_2<UpdateTaskPriorityInteractorImpl> updatePriorityInteractorImplProvider;

    private ab.a_2<UpdateTaskPriorityInteractor> updatePriorityInteractorProvider;

    private ab.a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

    private ab.a_2<DeleteTaskQueueInteractorImpl> deleteTaskQueueInteractorImplProvider;

    private ab.a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

    private ab.a_2<DraftPresenterImpl> draftPresenterImplProvider;

    private ab.a_2<DraftPresenter> draftPresenterProvider;

    private ab.a_2<InteractorRunner> taskDataProvider;

    private ab.a_2<TaskPoster> sessionProvider;

    private ab.a_2<OkHttpClientManager> okHttpClientManagerProvider;

    private final DraftDependencyComponent self;

    private DraftDependencyComponent(DraftModule draftModule, MixerModule mixerModule, AppComponent appComponent) {
        self = this;
        initialize(draftModule, mixerModule, appComponent);
    }

    public static DraftComponentBuilder newBuilder() {
        return new DraftComponentBuilder();
    }

    /**
     * Order matters here. Each factory is handed the provider fields as they are at that moment,
     * so a provider must be assigned before any line that passes it. Moving a line up would pass
     * null.
     */
    private void initialize(final DraftModule draftModule, final MixerModule mixerModule,
                            final AppComponent appComponent) {
        // These three read from appComponent only when their get() runs, not here.
        this.taskDataProvider = new TaskDataProvider(appComponent);
        this.sessionProvider = new SessionProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        this.updatePriorityInteractorImplProvider = UpdateTaskPriorityInteractorImpl_Factory.create(taskDataProvider,
                sessionProvider, okHttpClientManagerProvider);
        this.updatePriorityInteractorProvider =
                p9.a_2.a(UpdateTaskPriorityInteractorFactory.create(draftModule, updatePriorityInteractorImplProvider));
        // taskDataProvider and sessionProvider are shared by the priority, mixer and delete
        // interactors.
        this.recordingMixerInteractorBuilderProvider = p9.a_2.a(MixerInteractorModule.create(mixerModule, taskDataProvider, sessionProvider));
        this.deleteTaskQueueInteractorImplProvider = DeleteTaskQueueInteractorImpl_Factory.create(taskDataProvider, sessionProvider);
        this.deleteTaskQueueInteractorProvider = p9.a_2.a(DeleteTaskQueueInteractorFactory.create(draftModule,
                deleteTaskQueueInteractorImplProvider));
        // The presenter takes the interface-typed providers, not the Impl ones, so the module
        // factories sit between each Impl and its consumer.
        this.draftPresenterImplProvider = DraftPresenterImpl_Factory.create(updatePriorityInteractorProvider,
                recordingMixerInteractorBuilderProvider, deleteTaskQueueInteractorProvider);
        this.draftPresenterProvider = p9.a_2.a(DraftPresenterFactory.create(draftModule,
                draftPresenterImplProvider));
    }

    private DraftFragment injectDraftView(DraftFragment instance) {
        // This needs initialize to have run first, and the constructor ensures it.
        DraftMembersInjector.injectPresenter(instance, draftPresenterProvider.get());
	return instance;
    }

    @Override
    public void accept(DraftFragment draftView) {
        injectDraftView(draftView);
    }

    public static final class DraftComponentBuilder {
        private DraftModule draftModule;

        private MixerModule mixerModule;

        private AppComponent appComponent;

        private DraftComponentBuilder() {
        }

        public DraftComponentBuilder appComponent(AppComponent appComponent) {
	    this.appComponent = p9.c_2.b(appComponent);
	    return this;
	}

        public ItemCallback build() {
	    // Modules not set through the builder are created with their no-argument constructors.
	    // appComponent gets no default.
	    if (draftModule == null) {
	        this.draftModule = new DraftModule();
	    }
	    if (mixerModule == null) {
                this.mixerModule = new MixerModule();
            }
            p9.c_2.a(appComponent, AppComponent.class);
	    return new DraftDependencyComponent(draftModule, mixerModule, appComponent);
        }

        /**
         * Setters may be called in any order and repeated, and the last value wins.
         */
        public DraftComponentBuilder draftModule(DraftModule draftModule) {
	    this.draftModule = p9.c_2.b(draftModule);
	    return this;
        }

        public DraftComponentBuilder mixerModule(MixerModule mixerModule) {
	    this.mixerModule = p9.c_2.b(mixerModule);
	    return this;
        }
    }

    /**
     * Asks appComponent for the client manager on every get call instead of holding one.
     */
    private static final class OkHttpClientManagerProvider implements ab.a_2<OkHttpClientManager> {
        private final AppComponent appComponent;

        OkHttpClientManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public OkHttpClientManager get() {
	    return p9.c_2.c(appComponent.getHttpClientManager());
        }
    }

    /**
     * Supplies the TaskPoster from getMainThreadExecutor, asked for on each get call.
     */
    private static final class SessionProvider implements ab.a_2<TaskPoster> {
        private final AppComponent appComponent;

        SessionProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
	}

        @Override
        public TaskPoster get() {
	    return p9.c_2.c(appComponent.getMainThreadExecutor());
        }
    }

    /**
     * Supplies the InteractorRunner from getTaskRunner, asked for on each get call.
     */
    private static final class TaskDataProvider implements ab.a_2<InteractorRunner> {
        private final AppComponent appComponent;

        TaskDataProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public InteractorRunner get() {
	    return p9.c_2.c(appComponent.getTaskRunner());
        }
    }
}
