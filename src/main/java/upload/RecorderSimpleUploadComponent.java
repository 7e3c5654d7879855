/*
 * Supplies RecorderSimpleUploadService with its SimpleUploadInteractor. The builder takes a
 * RecorderUploadModule, making a new one when none is given, and requires an AppComponent. The
 * constructor then chains providers: three small adapters read the task runner, main-thread
 * executor and HTTP client manager from the AppComponent, SimpleUploadInteractorImpl_Factory
 * combines them, and the module's factory wraps the result. Each onSimpleUpload call asks that
 * chain for an interactor and writes it into the service; this component keeps no interactor of
 * its own between calls.
 */
package upload;

import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService;
import javax.inject.Provider;
import injection.AppComponent;
import modules.RecorderUploadModule;
import modules.SimpleUploadInteractorFactory;
import recorderupload.RecorderSimpleUploadServiceMembersInjector;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds the interactor of RecorderSimpleUploadService from the app component's runner,
 * main-thread poster and HTTP client manager.
 */
public final class RecorderSimpleUploadComponent implements RecorderSimpleUploadCallback {
    private Provider<SimpleUploadInteractor> simpleUploadInteractorProvider;

    public static Builder builder() {
        return new Builder();
    }

    private RecorderSimpleUploadComponent(RecorderUploadModule module, AppComponent appComponent) {
        initialize(module, appComponent);
    }

    private void initialize(RecorderUploadModule module, AppComponent appComponent) {
        // The adapters only hold appComponent; its getters run when the interactor provider is
        // asked, which is at each onSimpleUpload, not here.
        this.simpleUploadInteractorProvider = SimpleUploadInteractorFactory.create(module,
                SimpleUploadInteractorImpl_Factory.create(new TaskRunnerProvider(appComponent),
                        new MainThreadProvider(appComponent), new OkHttpClientManagerProvider(appComponent)));
    }

    @Override // upload.RecorderSimpleUploadCallback
    public void onSimpleUpload(RecorderSimpleUploadService uploadService) {
        // Each call asks the provider chain again, and no null check guards uploadService before
        // the injector writes into it.
        RecorderSimpleUploadServiceMembersInjector.injectSimpleUploadInteractor(uploadService, this.simpleUploadInteractorProvider.get());
    }

    public static final class Builder {
        private RecorderUploadModule module;
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder module(RecorderUploadModule module) {
            // checkNotNull rejects a null module at once, so build() never receives a null that
            // was passed in explicitly.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * The module is optional and defaults to a new RecorderUploadModule. The AppComponent is
         * required, and checkBuilderRequirement throws when appComponent() was never called.
         */
        public RecorderSimpleUploadCallback build() {
            if (this.module == null) {
                this.module = new RecorderUploadModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RecorderSimpleUploadComponent(this.module, this.appComponent);
        }
    }

    private static final class TaskRunnerProvider implements Provider<InteractorRunner> {
        private final AppComponent appComponent;

        TaskRunnerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public InteractorRunner get() {
            // checkNotNullFromComponent makes a null from the AppComponent's getter fail here,
            // when the interactor is built, instead of later inside it.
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
