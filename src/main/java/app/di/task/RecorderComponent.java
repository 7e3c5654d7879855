/*
 * Wires a RecorderFragment with a RecorderNavigator. The builder gathers a RecorderRouterModule
 * and an AppComponent; initialize passes the module and the provider from RouterFactory to
 * SettingsFactory and caches the result, and inject sets that navigator on the fragment. One
 * component hands the same navigator to every fragment it injects.
 */
package app.di.task;

import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment;
import app.navigation.RecorderNavigator;
import app.navigation.RouterFactory;
import app.di.factories.RecorderRouterModule;
import app.di.factories.SettingsFactory;
import javax.inject.Provider;
import recorderui.RecorderFragmentMembersInjector;
import injection.AppComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class RecorderComponent implements RecorderFragmentInjector {
    private Provider<RecorderNavigator> recorderDataProvider;
    private final RecorderComponent self = this;

    public static RecorderComponentBuilder builder() {
        return new RecorderComponentBuilder();
    }

    private void initialize(RecorderRouterModule recorderRouterModule, AppComponent appComponent) {
        // DoubleCheck defers building until the first get and then returns that one navigator for
        // the life of this component.
        this.recorderDataProvider = DoubleCheck.provider(SettingsFactory.create(recorderRouterModule, RouterFactory.create()));
    }

    /**
     * The first injection is what builds the navigator.
     */
    private RecorderFragment injectRecorderFragment(RecorderFragment recorderFragment) {
        RecorderFragmentMembersInjector.injectNavigator(recorderFragment, this.recorderDataProvider.get());
        return recorderFragment;
    }

    @Override // app.di.task.RecorderFragmentInjector
    public void inject(RecorderFragment recorderFragment) {
        injectRecorderFragment(recorderFragment);
    }

    private RecorderComponent(RecorderRouterModule recorderRouterModule, AppComponent appComponent) {
        initialize(recorderRouterModule, appComponent);
    }

    public static final class RecorderComponentBuilder {
        private AppComponent appComponent;
        private RecorderRouterModule recorderRouterModule;

        private RecorderComponentBuilder() {
        }

        /**
         * checkNotNull throws on a null module here, so the field is null at build only when this
         * was never called.
         */
        public RecorderComponentBuilder recorderRouterModule(RecorderRouterModule recorderRouterModule) {
            this.recorderRouterModule = Preconditions.checkNotNull(recorderRouterModule);
            return this;
        }

        public RecorderComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Supplies a default RecorderRouterModule when none was set; the AppComponent must be set,
         * or checkBuilderRequirement throws IllegalStateException.
         */
        public RecorderFragmentInjector build() {
            if (this.recorderRouterModule == null) {
                this.recorderRouterModule = new RecorderRouterModule();
            }
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new RecorderComponent(this.recorderRouterModule, this.appComponent);
        }
    }
}
