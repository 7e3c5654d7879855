/*
 * Wires the push-messaging service's dependencies on top of a parent AppComponent. The builder
 * collects a FirebaseModule, which it creates empty when none is supplied, and a required parent.
 * The constructor then runs initialize once to chain the providers. Runner and poster lookups into
 * the parent feed the token interactor factory, and its cached result feeds the presenter factory.
 * injectFirebaseMessaging hands that cached presenter to each service passed in.
 */
package injection;

import app.di2.FirebaseInstanceIdPresenterFactory;
import app.di2.FirebaseModule;
import app.di2.FirebaseTokenInteractorFactory;
import app.push2.DictateFirebaseMessagingMembersInjector;

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractorImpl;
import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractorImpl_Factory;
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenter;
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenterImpl;
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenterImpl_Factory;
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class MessagingComponent implements PushComponent {
    private final MessagingComponent self = this;

    /**
     * Bound to the interface through DoubleCheck, so the token interactor is created on the first
     * get and that same instance is returned on every later get in this component.
     */
    private Provider<FirebaseTokenInteractor> firebaseTokenProvider;
    private Provider<FirebaseTokenInteractorImpl> firebaseTokenImplProvider;
    private Provider<InteractorRunner> interactorRunnerProvider;
    private Provider<TaskPoster> taskPosterProvider;
    private Provider<FirebaseInstanceIdPresenter> presenterProvider;
    private Provider<FirebaseInstanceIdPresenterImpl> presenterImplProvider;

    private MessagingComponent(FirebaseModule taskModule, AppComponent parentComponent) {
        initialize(taskModule, parentComponent);
    }

    public static MessagingComponentBuilder builder() {
        return new MessagingComponentBuilder();
    }

    /**
     * Assignment order matters because each factory receives the field's current value. The
     * interactor runner and task poster providers must exist before the token factory, and the token
     * provider before the presenter factory.
     */
    private void initialize(FirebaseModule taskModule, AppComponent parentComponent) {
        this.interactorRunnerProvider = new DispatcherProvider(parentComponent);
        this.taskPosterProvider = new EventBusProvider(parentComponent);
        this.firebaseTokenImplProvider =
                FirebaseTokenInteractorImpl_Factory.create(this.interactorRunnerProvider, this.taskPosterProvider, parentComponent::getHttpClientManager);
        this.firebaseTokenProvider =
                DoubleCheck.provider(FirebaseTokenInteractorFactory.create(taskModule, this.firebaseTokenImplProvider));
        this.presenterImplProvider =
                FirebaseInstanceIdPresenterImpl_Factory.create(this.firebaseTokenProvider);
        this.presenterProvider =
                DoubleCheck.provider(FirebaseInstanceIdPresenterFactory.create(taskModule, this.presenterImplProvider));
    }

    private DictateFirebaseMessagingService injectDictateFirebaseMessagingService(DictateFirebaseMessagingService dictateFirebaseMessagingService) {
        // The first injection triggers creation of the presenter through the cached provider;
        // later injections reuse that instance.
        DictateFirebaseMessagingMembersInjector.injectPresenter(dictateFirebaseMessagingService, this.presenterProvider.get());
        return dictateFirebaseMessagingService;
    }

    @Override
    public final void injectFirebaseMessaging(DictateFirebaseMessagingService service) {
        injectDictateFirebaseMessagingService(service);
    }

    /**
     * Looks up the parent's runner on every get instead of holding it, so any caching is left to
     * the parent; a null from the parent makes checkNotNullFromComponent throw
     * NullPointerException.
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
     * Same lookup pattern as DispatcherProvider, applied to the parent's main-thread executor,
     * with the same NullPointerException on a null result.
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

    public static final class MessagingComponentBuilder {
        private FirebaseModule module;
        private AppComponent parentComponent;


        public MessagingComponentBuilder firebaseModule(FirebaseModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public MessagingComponentBuilder appComponent(AppComponent parentComponent) {
            this.parentComponent = Preconditions.checkNotNull(parentComponent);
            return this;
        }

        /**
         * An unset module is replaced by a new FirebaseModule, but the parent is mandatory:
         * without appComponent, checkBuilderRequirement throws IllegalStateException. Both setters
         * already reject an explicit null with NullPointerException, so build only ever sees a
         * missing value, never a null one passed in.
         */
        public PushComponent build() {
            if (this.module == null) {
                this.module = new FirebaseModule();
            }
            Preconditions.checkBuilderRequirement(parentComponent,AppComponent.class);
            return new MessagingComponent(module, parentComponent);
        }

        private MessagingComponentBuilder() {}
    }
}
