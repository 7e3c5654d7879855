/*
 * Supplies RecorderUploadService with its RecorderUploadPresenter. The builder needs an
 * AppComponent and an Android Context, and makes a RecorderUploadModule when none is given.
 * initialize() wires the graph in dependency order. It first sets up AppComponent adapters for the
 * runner, main-thread executor and HTTP client manager, and a NetworkHelper built from the
 * context. The recording-upload interactor builder and the task-queue interactor share those
 * adapters. The presenter is built last, from both interactors. onUpload then writes that
 * presenter into the service.
 */
package upload;

import android.content.Context;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.helper.NetworkHelper;
import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenter;
import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenterImpl_Factory;
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService;
import javax.inject.Provider;
import injection.AppComponent;
import modules.NetworkHelperFactory;
import modules.RecorderUploadModule;
import modules.RecorderUploadPresenterFactory;
import modules.RecordingUploadInteractorBuilderFactory;
import modules.UpdateTaskQueueInteractorFactory;
import recorderupload.RecorderUploadServiceMembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds the presenter of RecorderUploadService from the app component's runner, main-thread
 * poster and HTTP client manager and the given context. The presenter is created once per
 * component.
 */
public final class RecorderUploadComponent implements RecorderUploadCallback {
    private Provider<InteractorRunner> taskRunnerProvider;
    private Provider<TaskPoster> mainThreadProvider;
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<NetworkHelper> networkHelperProvider;
    private Provider<RecordingUploadInteractorBuilder> recordingUploadInteractorBuilderProvider;
    private Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;
    /**
     * Each field is set once in initialize() and only read afterwards.
     */
    private Provider<RecorderUploadPresenter> recorderUploadPresenterProvider;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The constructor is private, so instances come only from Builder.build(), which has already
     * checked its arguments.
     */
    private RecorderUploadComponent(RecorderUploadModule module, AppComponent appComponent, Context context) {
        initialize(module, appComponent, context);
    }

    /**
     * Order matters: each provider field is handed by reference to the factories below, so a field
     * read before it is assigned would pass null into the graph.
     */
    private void initialize(RecorderUploadModule module, AppComponent appComponent, Context context) {
        this.taskRunnerProvider = new TaskRunnerProvider(appComponent);
        this.mainThreadProvider = new MainThreadProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        // InstanceFactory wraps the context so every NetworkHelper request sees the same Context
        // object the builder received.
        this.networkHelperProvider = NetworkHelperFactory.create(module, InstanceFactory.create(context));
        this.recordingUploadInteractorBuilderProvider = RecordingUploadInteractorBuilderFactory.create(module,
                RecordingUploadInteractorBuilderImpl_Factory.create(taskRunnerProvider, mainThreadProvider,
                        okHttpClientManagerProvider, networkHelperProvider));
        // Built from the same three adapters as the interactor builder above, without the
        // NetworkHelper.
        this.updateTaskQueueInteractorProvider = UpdateTaskQueueInteractorFactory.create(module,
                UpdateTaskQueueInteractorImpl_Factory.create(taskRunnerProvider, mainThreadProvider,
                        okHttpClientManagerProvider));
        // DoubleCheck.provider memoizes with a double-checked lock. The first get() builds the
        // presenter, and later calls from any thread return that same instance.
        this.recorderUploadPresenterProvider = DoubleCheck.provider(RecorderUploadPresenterFactory.create(module,
                RecorderUploadPresenterImpl_Factory.create(recordingUploadInteractorBuilderProvider,
                        updateTaskQueueInteractorProvider)));
    }

    @Override // upload.RecorderUploadCallback
    public void onUpload(RecorderUploadService uploadService) {
        // A null service is ignored rather than rejected, so such a call neither builds the
        // presenter nor throws.
        if (uploadService == null) return;
        RecorderUploadServiceMembersInjector.injectPresenter(uploadService, this.recorderUploadPresenterProvider.get());
    }

    public static final class Builder {
        private RecorderUploadModule module;
        private AppComponent appComponent;
        private Context context;

        private Builder() {
        }

        public Builder module(RecorderUploadModule module) {
            // The explicit setters reject null immediately; a setter that was never called is what
            // build() checks for.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder context(Context context) {
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        /**
         * Context and AppComponent are both required, and checkBuilderRequirement throws naming
         * the missing class, while the module falls back to a default instance.
         */
        public RecorderUploadCallback build() {
            if (this.module == null) {
                this.module = new RecorderUploadModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            Preconditions.checkBuilderRequirement(this.context, Context.class);
            return new RecorderUploadComponent(this.module, this.appComponent, this.context);
        }
    }

    private static final class TaskRunnerProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        TaskRunnerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public InteractorRunner get() {
            // A null runner from the AppComponent fails here through checkNotNullFromComponent,
            // when an interactor first asks for it.
            return Preconditions.checkNotNullFromComponent(this.appComponent.getTaskRunner());
        }
    }

    private static final class MainThreadProvider implements Provider<TaskPoster> {
        private final AppComponent appComponent;

        MainThreadProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public TaskPoster get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getMainThreadExecutor());
        }
    }

    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent appComponent;

        OkHttpClientManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public OkHttpClientManager get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getHttpClientManager());
        }
    }
}
