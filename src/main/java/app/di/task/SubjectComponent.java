/*
 * Wires a SubjectDialog with a SubjectPresenter that depends on three interactors. The builder
 * gathers a SubjectModule and an AppComponent; initialize adapts the AppComponent's task runner,
 * main-thread executor and HTTP client manager into providers, builds one SubjectInteractorImpl
 * factory from all three, feeds that factory to two different module methods, builds the update
 * interactor from the runner and poster only, and passes all three cached interactors to the
 * presenter factory. inject then sets the cached presenter on the dialog.
 */
package app.di.task;

import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractorImpl_Factory;
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenter;
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenterImpl;
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.SubjectDialog;
import app.di.factories.SubjectInteractorAltFactory;
import app.di.factories.SubjectInteractorFactory;
import app.di.factories.SubjectModule;
import app.di.factories.SubjectPresenterFactory;
import app.di.factories.UpdateSubjectInteractorFactory2;
import javax.inject.Provider;
import injection.AppComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;
import ui.schedule.SubjectDialogMembersInjector;

public final class SubjectComponent implements SubjectDialogInjector {
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<SubjectInteractor> cachedSubjectInteractorProvider;
    private Provider<OkHttpClientManager> okHttpClientManagerProvider;
    private Provider<TaskPoster> taskPosterProvider;
    private Provider<SubjectPresenter> subjectPresenterProvider;
    private Provider<SubjectPresenterImpl> subjectPresenterImpl;
    private Provider<SubjectInteractor> subjectInteractorProvider;
    private Provider<SubjectInteractorImpl> subjectInteractorImpl;
    private final SubjectComponent self = this;
    private Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider;
    private Provider<UpdateSubjectInteractorImpl> updateSubjectInteractorImpl;

    public static SubjectComponentBuilder builder() {
        return new SubjectComponentBuilder();
    }

    /**
     * Fields are assigned in dependency order since each provider is passed by value into later
     * factories; a provider assigned after its consumer would reach that factory as null.
     */
    private void initialize(SubjectModule subjectModule, AppComponent appComponent) {
        this.interactorRunnerProvider = new ApiServiceProvider(appComponent);
        this.taskPosterProvider = new SessionApiProvider(appComponent);
        this.okHttpClientManagerProvider = new OkHttpClientManagerProvider(appComponent);
        // This factory feeds both SubjectInteractor providers below; each wraps it through its own
        // module method.
        this.subjectInteractorImpl = SubjectInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, this.okHttpClientManagerProvider);
        this.subjectInteractorProvider = DoubleCheck.provider(SubjectInteractorFactory.create(subjectModule, this.subjectInteractorImpl));
        // It caches its result apart from subjectInteractorProvider, so the presenter receives one
        // value from each module method, each fixed for the life of this component.
        this.cachedSubjectInteractorProvider = DoubleCheck.provider(SubjectInteractorAltFactory.create(subjectModule, this.subjectInteractorImpl));
        // The update interactor needs only the runner and poster, not the HTTP client manager.
        this.updateSubjectInteractorImpl = UpdateSubjectInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider);
        this.updateSubjectInteractorProvider = DoubleCheck.provider(UpdateSubjectInteractorFactory2.create(subjectModule, this.updateSubjectInteractorImpl));
        // Argument order matters: the presenter factory takes subjectInteractorProvider, then
        // cachedSubjectInteractorProvider, then the update interactor provider, and the first two
        // share the type SubjectInteractor, so swapping them would still compile.
        this.subjectPresenterImpl = SubjectPresenterImpl_Factory.create(this.subjectInteractorProvider, this.cachedSubjectInteractorProvider, this.updateSubjectInteractorProvider);
        this.subjectPresenterProvider = DoubleCheck.provider(SubjectPresenterFactory.create(subjectModule, this.subjectPresenterImpl));
    }

    /**
     * initialize only creates providers, so the first injection is where the AppComponent is
     * queried and the three interactors and the presenter are built.
     */
    private SubjectDialog injectSubjectDialog(SubjectDialog subjectDialog) {
        SubjectDialogMembersInjector.injectPresenter(subjectDialog, this.subjectPresenterProvider.get());
        return subjectDialog;
    }

    @Override // app.di.task.SubjectDialogInjector
    public void inject(SubjectDialog subjectDialog) {
        injectSubjectDialog(subjectDialog);
    }

    private SubjectComponent(SubjectModule subjectModule, AppComponent appComponent) {
        initialize(subjectModule, appComponent);
    }

    public static final class SubjectComponentBuilder {
        private AppComponent appComponent;
        private SubjectModule subjectModule;

        private SubjectComponentBuilder() {
        }

        public SubjectComponentBuilder subjectModule(SubjectModule subjectModule) {
            this.subjectModule = Preconditions.checkNotNull(subjectModule);
            return this;
        }

        public SubjectComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * An unset module becomes a new default SubjectModule, but the AppComponent has no
         * default, so checkBuilderRequirement throws IllegalStateException when appComponent was
         * never called.
         */
        public SubjectDialogInjector build() {
            if (this.subjectModule == null) {
                this.subjectModule = new SubjectModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new SubjectComponent(this.subjectModule, this.appComponent);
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
