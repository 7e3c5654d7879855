/*
 * Wires a CustomSubjectDialog with a RememberSubjectsPresenter. The builder gathers a
 * RememberSubjectsModule and an AppComponent; initialize hands the module an implementation
 * factory that takes no dependencies and caches what the module builds, and inject sets that
 * presenter on the dialog. Every dialog injected through one component gets the same presenter.
 */
package app.di.task;

import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenter;
import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenterImpl_Factory;
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog;
import app.di.factories.RememberSubjectsModule;
import app.di.factories.RememberSubjectsPresenterFactory;
import javax.inject.Provider;
import injection.AppComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import ui.schedule.CustomSubjectDialogMembersInjector;

public final class RememberSubjectsComponent implements CustomSubjectDialogInjector {
    private Provider<RememberSubjectsPresenter> rememberSubjectsPresenterProvider;
    private final RememberSubjectsComponent self = this;

    public static RememberSubjectsComponentBuilder builder() {
        return new RememberSubjectsComponentBuilder();
    }

    private void initialize(RememberSubjectsModule rememberSubjectsModule, AppComponent appComponent) {
        // The presenter implementation needs no providers, so this single DoubleCheck is the whole
        // graph; it builds the presenter on the first get and reuses it afterwards.
        this.rememberSubjectsPresenterProvider = DoubleCheck.provider(RememberSubjectsPresenterFactory.create(rememberSubjectsModule, RememberSubjectsPresenterImpl_Factory.create()));
    }

    /**
     * Called for each dialog; only the first call builds the presenter.
     */
    private CustomSubjectDialog injectCustomSubjectDialog(CustomSubjectDialog customSubjectDialog) {
        CustomSubjectDialogMembersInjector.injectPresenter(customSubjectDialog, this.rememberSubjectsPresenterProvider.get());
        return customSubjectDialog;
    }

    @Override // app.di.task.CustomSubjectDialogInjector
    public void inject(CustomSubjectDialog customSubjectDialog) {
        injectCustomSubjectDialog(customSubjectDialog);
    }

    /**
     * Private, so instances come only from the builder's build.
     */
    private RememberSubjectsComponent(RememberSubjectsModule rememberSubjectsModule, AppComponent appComponent) {
        initialize(rememberSubjectsModule, appComponent);
    }

    public static final class RememberSubjectsComponentBuilder {
        private AppComponent appComponent;
        private RememberSubjectsModule rememberSubjectsModule;

        private RememberSubjectsComponentBuilder() {
        }

        /**
         * checkNotNull throws on a null module at once; a second call replaces the first.
         */
        public RememberSubjectsComponentBuilder rememberSubjectsModule(RememberSubjectsModule rememberSubjectsModule) {
            this.rememberSubjectsModule = Preconditions.checkNotNull(rememberSubjectsModule);
            return this;
        }

        public RememberSubjectsComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * An unset module becomes a new default RememberSubjectsModule; an unset AppComponent
         * makes checkBuilderRequirement throw IllegalStateException.
         */
        public CustomSubjectDialogInjector build() {
            if (this.rememberSubjectsModule == null) {
                this.rememberSubjectsModule = new RememberSubjectsModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RememberSubjectsComponent(this.rememberSubjectsModule, this.appComponent);
        }
    }
}
