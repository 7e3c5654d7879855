/*
 * Wires a RecorderTaskAttachmentDialog with its presenter. The builder gathers a
 * RecorderTaskAttachmentsModule and an AppComponent; the private constructor runs initialize,
 * which chains providers: three adapters read the task runner, main-thread executor and HTTP
 * client manager from the AppComponent, TaskQueueAttachmentsInteractorImpl_Factory combines them,
 * the module turns that into the TaskQueueAttachmentsInteractor, and that interactor feeds the
 * presenter factory. inject sets the presenter on the dialog; since interactor and presenter are
 * cached per component, every dialog injected through one component shares the same presenter and
 * interactor.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenterImpl;
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog;
import app.di.factories.RecorderTaskAttachmentsModule;
import app.di.factories.RecorderTaskAttachmentsPresenterFactory;
import app.di.factories.TaskQueueAttachmentsInteractorFactory;
import javax.inject.Provider;
import injection.AppComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;
import ui.schedule.RecorderTaskAttachmentDialogMembersInjector;

public final class RecorderTaskAttachmentsComponent implements RecorderTaskAttachmentDialogInjector {
    private Provider<RecorderTaskAttachmentsPresenter> attachmentsPresenterProvider;
    private Provider<RecorderTaskAttachmentsPresenterImpl> attachmentsPresenterImpl;
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<TaskPoster> taskPosterProvider;
    private final RecorderTaskAttachmentsComponent self = this;
    private Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider;
    private Provider<TaskQueueAttachmentsInteractorImpl> taskQueueAttachmentsInteractorImpl;

    public static RecorderTaskAttachmentsComponentBuilder builder() {
        return new RecorderTaskAttachmentsComponentBuilder();
    }

    /**
     * Fields are assigned in dependency order because each provider is passed by value into the
     * next factory; a provider assigned after its consumer would reach that factory as null, and
     * the failure would only show on the first injection.
     */
    private void initialize(RecorderTaskAttachmentsModule recorderTaskAttachmentsModule, AppComponent appComponent) {
        this.interactorRunnerProvider = new ApiServiceProvider(appComponent);
        this.taskPosterProvider = new SessionApiProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        this.taskQueueAttachmentsInteractorImpl = TaskQueueAttachmentsInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, this.okHttpClientManagerProvider);
        // DoubleCheck makes the interactor the module builds lazy and single for this component:
        // the first get asks the module, later gets return the same object.
        this.taskQueueAttachmentsInteractorProvider = DoubleCheck.provider(TaskQueueAttachmentsInteractorFactory.create(recorderTaskAttachmentsModule, this.taskQueueAttachmentsInteractorImpl));
        this.attachmentsPresenterImpl = RecorderTaskAttachmentsPresenterImpl_Factory.create(this.taskQueueAttachmentsInteractorProvider);
        // Cached the same way; because it is built on the cached interactor provider, the
        // presenter uses the one interactor of this component.
        this.attachmentsPresenterProvider = DoubleCheck.provider(RecorderTaskAttachmentsPresenterFactory.create(recorderTaskAttachmentsModule, this.attachmentsPresenterImpl));
    }

    /**
     * initialize only creates providers, so the first call here is where the AppComponent is first
     * queried and the interactor and presenter are actually built; later dialogs receive the same
     * presenter.
     */
    private RecorderTaskAttachmentDialog injectRecorderTaskAttachmentDialog(RecorderTaskAttachmentDialog recorderTaskAttachmentDialog) {
        RecorderTaskAttachmentDialogMembersInjector.injectPresenter(recorderTaskAttachmentDialog, this.attachmentsPresenterProvider.get());
        return recorderTaskAttachmentDialog;
    }

    @Override // app.di.task.RecorderTaskAttachmentDialogInjector
    public void inject(RecorderTaskAttachmentDialog recorderTaskAttachmentDialog) {
        injectRecorderTaskAttachmentDialog(recorderTaskAttachmentDialog);
    }

    private RecorderTaskAttachmentsComponent(RecorderTaskAttachmentsModule recorderTaskAttachmentsModule, AppComponent appComponent) {
        initialize(recorderTaskAttachmentsModule, appComponent);
    }

    public static final class RecorderTaskAttachmentsComponentBuilder {
        private AppComponent appComponent;
        private RecorderTaskAttachmentsModule recorderTaskAttachmentsModule;

        private RecorderTaskAttachmentsComponentBuilder() {
        }

        /**
         * checkNotNull throws on a null module at once rather than at build; a second call
         * replaces the first.
         */
        public RecorderTaskAttachmentsComponentBuilder recorderTaskAttachmentsModule(RecorderTaskAttachmentsModule recorderTaskAttachmentsModule) {
            this.recorderTaskAttachmentsModule = Preconditions.checkNotNull(recorderTaskAttachmentsModule);
            return this;
        }

        public RecorderTaskAttachmentsComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * An unset module becomes a new default RecorderTaskAttachmentsModule, but the
         * AppComponent has no default, so checkBuilderRequirement throws IllegalStateException
         * when appComponent was never called.
         */
        public RecorderTaskAttachmentDialogInjector build() {
            if (this.recorderTaskAttachmentsModule == null) {
                this.recorderTaskAttachmentsModule = new RecorderTaskAttachmentsModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RecorderTaskAttachmentsComponent(this.recorderTaskAttachmentsModule, this.appComponent);
        }
    }

    /**
     * Turns getTaskRunner into a Provider, calling it on every get rather than once; a null return
     * becomes a NullPointerException from checkNotNullFromComponent.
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
     * Provides the HTTP client manager from getHttpClientManager on each get, with the same null
     * check.
     */
    private static final class OkHttpClientManagerProvider implements Provider<OkHttpClientManager> {
        private final AppComponent appComponent;

        OkHttpClientManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override // providers.Provider
        public OkHttpClientManager get() {
            return Preconditions.checkNotNullFromComponent(this.appComponent.getHttpClientManager());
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
