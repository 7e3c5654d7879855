/*
 * Builds the recorder feature's object graph on top of a parent AppComponent and injects it into
 * the recorder and mix-reset services. initialize turns the parent's runner, poster and client
 * manager into lookup providers and feeds them to eight interactor factories. Each factory is
 * wrapped through the RecorderModule in a cached provider, and those cached providers go to the
 * presenter factory. Because the wrapped providers are held in fields, each interactor, the mixer
 * builder and the presenter exist at most once per component, so repeated injections share them.
 * The builder supplies default modules and requires the parent before construction.
 */
package injection;

import app.di.factories.CreateTaskQueueInteractorFactory;
import app.di.factories.DeleteTaskQueueInteractorFactory;
import app.di.factories.FinishLayerInteractorFactory;
import app.di.factories.InsertLayerInteractorFactory;
import app.di.factories.RecorderPresenterFactory;
import app.di.factories.RecorderModule;
import app.di.factories.SaveDraftTaskQueueInteractorFactory;
import app.di.factories.SubjectHistoryInteractorFactory;
import app.di.factories.UpdateSubjectInteractorFactory;
import app.di.factories.UpdateTaskQueueInteractorFactory;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenter;
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenterImpl;
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenterImpl_Factory;
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService;
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService;

import audio.RecorderMembersInjector;
import audio.ResetMixTaskMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import mixer.MixerInteractorModule;
import mixer.MixerModule;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class RecorderComponent implements TaskQueueComponent {
    private final RecorderComponent self = this;

    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<CreateTaskQueueInteractor> createTaskQueueProvider;
    private Provider<CreateTaskQueueInteractorImpl> createTaskQueueImplProvider;
    private Provider<DeleteTaskQueueInteractor> deleteTaskQueueProvider;
    private Provider<DeleteTaskQueueInteractorImpl> deleteTaskQueueImplProvider;
    private Provider<FinishLayerInteractor> finishLayerProvider;
    private Provider<FinishLayerInteractorImpl> finishLayerImplProvider;
    private Provider<InsertLayerInteractor> insertLayerProvider;
    private Provider<InsertLayerInteractorImpl> insertLayerImplProvider;
    private Provider<RecorderPresenter> recorderPresenterProvider;
    private Provider<RecorderPresenterImpl> recorderPresenterImplProvider;
    private Provider<SaveDraftTaskQueueInteractor> saveDraftProvider;
    private Provider<SaveDraftTaskQueueInteractorImpl> saveDraftImplProvider;
    private Provider<SubjectHistoryInteractor> subjectHistoryProvider;
    private Provider<SubjectHistoryInteractorImpl> subjectHistoryImplProvider;
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<TaskPoster> taskPosterProvider;
    private Provider<RecordingMixerInteractorBuilder> mixerBuilderProvider;
    private Provider<UpdateSubjectInteractor> updateSubjectProvider;
    private Provider<UpdateSubjectInteractorImpl> updateSubjectImplProvider;
    private Provider<UpdateTaskQueueInteractor> updateTaskQueueProvider;
    private Provider<UpdateTaskQueueInteractorImpl> updateTaskQueueImplProvider;
    /**
     * Kept beyond initialize because injectRecorderService reads the main-thread executor straight
     * from the parent at injection time.
     */
    private final AppComponent parentComponent;


    private RecorderComponent(MixerModule primaryModule, RecorderModule taskModule, AppComponent parentComponent) {
        this.parentComponent = parentComponent;
        initialize(primaryModule, taskModule, parentComponent);
    }

    public static RecorderComponentBuilder builder() {
        return new RecorderComponentBuilder();
    }

    /**
     * The order of assignments is required. Each factory receives the field's current value, so a
     * provider must be assigned before any line that passes it, or the factory gets null.
     * taskPosterProvider and interactorRunnerProvider come first, and okHttpClientManagerProvider only has to
     * precede the two factories that take it.
     */
    private void initialize(MixerModule primaryModule, RecorderModule taskModule, AppComponent parentComponent) {
        this.taskPosterProvider = new EventBusProvider(parentComponent);
        this.interactorRunnerProvider = new DispatcherProvider(parentComponent);
        this.createTaskQueueImplProvider =
                CreateTaskQueueInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        // The interface provider wraps the impl provider through the module, and DoubleCheck
        // caches whatever the module returns; this pattern repeats for every interactor below, and
        // only the wrapped providers are handed to the presenter.
        this.createTaskQueueProvider =
                DoubleCheck.provider(CreateTaskQueueInteractorFactory.create(taskModule, this.createTaskQueueImplProvider));
        this.okHttpClientManagerProvider = new ClientManagerProvider(parentComponent);
        this.updateTaskQueueImplProvider =
                UpdateTaskQueueInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, this.okHttpClientManagerProvider);
        this.updateTaskQueueProvider =
                DoubleCheck.provider(UpdateTaskQueueInteractorFactory.create(taskModule, this.updateTaskQueueImplProvider));
        this.saveDraftImplProvider =
                SaveDraftTaskQueueInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        this.saveDraftProvider =
                DoubleCheck.provider(SaveDraftTaskQueueInteractorFactory.create(taskModule, this.saveDraftImplProvider));
        this.deleteTaskQueueImplProvider =
                DeleteTaskQueueInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        this.deleteTaskQueueProvider =
                DoubleCheck.provider(DeleteTaskQueueInteractorFactory.create(taskModule, this.deleteTaskQueueImplProvider));
        this.insertLayerImplProvider =
                InsertLayerInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        this.insertLayerProvider =
                DoubleCheck.provider(InsertLayerInteractorFactory.create(taskModule, this.insertLayerImplProvider));
        this.finishLayerImplProvider =
                FinishLayerInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        this.finishLayerProvider =
                DoubleCheck.provider(FinishLayerInteractorFactory.create(taskModule, this.finishLayerImplProvider));
        // The mixer builder comes from the MixerModule through MixerInteractorModule, not from the
        // RecorderModule. Its cached instance is shared by the presenter and by every
        // ResetMixTaskService injected here.
        this.mixerBuilderProvider =
                DoubleCheck.provider(MixerInteractorModule.create(primaryModule, this.interactorRunnerProvider, this.taskPosterProvider));
        this.updateSubjectImplProvider =
                UpdateSubjectInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        this.updateSubjectProvider =
                DoubleCheck.provider(UpdateSubjectInteractorFactory.create(taskModule, this.updateSubjectImplProvider));
        this.subjectHistoryImplProvider =
                SubjectHistoryInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, this.okHttpClientManagerProvider);
        this.subjectHistoryProvider =
                DoubleCheck.provider(SubjectHistoryInteractorFactory.create(taskModule, this.subjectHistoryImplProvider));
        // Takes the cached interface providers rather than the impl providers, so the presenter
        // works with the same interactor instances each time. All ten arguments must already be
        // assigned at this point, or the factory receives null.
        this.recorderPresenterImplProvider =
                RecorderPresenterImpl_Factory.create(this.taskPosterProvider, this.createTaskQueueProvider, this.updateTaskQueueProvider, this.saveDraftProvider, this.deleteTaskQueueProvider, this.insertLayerProvider, this.finishLayerProvider, this.mixerBuilderProvider, this.updateSubjectProvider, this.subjectHistoryProvider);
        // Cached, so every RecorderService injected by this component gets the same presenter and,
        // through it, the same interactors and mixer builder.
        this.recorderPresenterProvider =
                DoubleCheck.provider(RecorderPresenterFactory.create(taskModule, this.recorderPresenterImplProvider));
    }

    private ResetMixTaskService injectResetMixTaskService(ResetMixTaskService resetMixTaskService) {
        // The first get on the cached provider creates the mixer builder; later calls, and the
        // presenter, reuse that same instance.
        ResetMixTaskMembersInjector.injectMixerBuilder(resetMixTaskService, this.mixerBuilderProvider.get());
        return resetMixTaskService;
    }

    private RecorderService injectRecorderService(RecorderService recorderService) {
        // The presenter is set before the task poster. If the parent then returns a null executor,
        // checkNotNullFromComponent throws NullPointerException after the presenter has already
        // been injected.
        RecorderMembersInjector.injectPresenter(recorderService, this.recorderPresenterProvider.get());
        // Bypasses taskPosterProvider and asks the parent directly, so the service gets whatever
        // getMainThreadExecutor returns at the moment of injection.
        RecorderMembersInjector.injectTaskPoster(recorderService, Preconditions.checkNotNullFromComponent(this.parentComponent.getMainThreadExecutor()));
        return recorderService;
    }

    @Override
    public final void injectResetMixTask(ResetMixTaskService service) {
        injectResetMixTaskService(service);
    }

    @Override
    public final void injectRecorder(RecorderService service) {
        injectRecorderService(service);
    }

    /**
     * Asks the parent for its client manager on every get, so any caching is the parent's; a null
     * result throws NullPointerException. Only the update-task-queue and subject-history factories
     * receive this provider.
     */
    private static final class ClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent appComponent;

        ClientManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public OkHttpClientManager get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getHttpClientManager());
        }
    }

    /**
     * Same per-call lookup of the parent's runner as in ClientManagerProvider; every interactor
     * factory and the mixer module share this one provider object.
     */
    private static final class DispatcherProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        DispatcherProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public InteractorRunner get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getTaskRunner());
        }
    }

    /**
     * Per-call lookup of the parent's main-thread executor; this is the poster every interactor
     * and the presenter factory receive.
     */
    private static final class EventBusProvider implements Provider<TaskPoster> {
        private final AppComponent appComponent;

        EventBusProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }


        @Override
        public TaskPoster get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getMainThreadExecutor());
        }
    }

    public static final class RecorderComponentBuilder {
        private MixerModule primaryModule;
        private RecorderModule taskModule;
        private AppComponent parentComponent;

        public RecorderComponentBuilder setPrimaryModule(MixerModule primaryModule) {
            this.primaryModule = Preconditions.checkNotNull(primaryModule);
            return this;
        }

        public RecorderComponentBuilder setTaskModule(RecorderModule taskModule) {
            this.taskModule = Preconditions.checkNotNull(taskModule);
            return this;
        }

        public RecorderComponentBuilder setParentComponent(AppComponent parentComponent) {
            this.parentComponent = Preconditions.checkNotNull(parentComponent);
            return this;
        }

        /**
         * Missing modules are filled with new instances, so callers only have to call
         * setParentComponent. A missing parent makes checkBuilderRequirement throw
         * IllegalStateException. Each setter rejects null with NullPointerException, so an
         * explicit null never reaches build.
         */
        public TaskQueueComponent build() {
            if (this.primaryModule == null) {
                this.primaryModule = new MixerModule();
            }
            if (this.taskModule == null) {
                this.taskModule = new RecorderModule();
            }
            Preconditions.checkBuilderRequirement(this.parentComponent,AppComponent.class);
            return new RecorderComponent(primaryModule, taskModule, parentComponent);
        }

        private RecorderComponentBuilder() {}
    }
}
