/*
 * Wires an approval presenter into approval fragments. A builder collects an ApprovalModule, which
 * it creates when absent, and a required AppComponent, then constructs the component. The
 * component's initialize step builds one memoized presenter provider, and invoke hands that
 * presenter to each fragment passed in. Because the provider is wrapped by DoubleCheck, every
 * fragment injected through the same component receives the same presenter instance.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import app.approval.ApprovalFragment;
import app.approval.MembersInjectors;
import app.injection.ApprovalModule;
import app.injection.ApprovalPresenterFactory;
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter;
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenterImpl_Factory;
import injection.AppComponent;

public final class ApprovalComponent implements SyncCallback {
    private Provider<ApprovalPresenter> approvalPresenterProvider;

    private final ApprovalComponent self;

    private ApprovalComponent(ApprovalModule approvalModule, AppComponent appComponent) {
        self = this;
        initialize(approvalModule, appComponent);
    }

    public static ApprovalComponentBuilder newBuilder() {
        return new ApprovalComponentBuilder();
    }

    private void initialize(final ApprovalModule approvalModule, final AppComponent appComponent) {
        // DoubleCheck creates the presenter on the first get() and returns that cached instance
        // afterwards, so the module factory and the impl factory run at most once per component.
        this.approvalPresenterProvider = DoubleCheck.provider(ApprovalPresenterFactory.create(approvalModule,
                ApprovalPresenterImpl_Factory.create()));
    }

    private ApprovalFragment injectApprovalView(ApprovalFragment instance) {
        MembersInjectors.injectPresenter(instance, approvalPresenterProvider.get());
	return instance;
    }

    @Override
    public void invoke(ApprovalFragment approvalView) {
        injectApprovalView(approvalView);
    }

    public static final class ApprovalComponentBuilder {
        private ApprovalModule approvalModule;

        private AppComponent appComponent;

        private ApprovalComponentBuilder() {
        }

        public ApprovalComponentBuilder appComponent(AppComponent appComponent) {
	    this.appComponent = Preconditions.checkNotNull(appComponent);
	    return this;
        }

        public ApprovalComponentBuilder approvalModule(ApprovalModule approvalModule) {
	    this.approvalModule = Preconditions.checkNotNull(approvalModule);
	    return this;
        }

        public SyncCallback build() {
	    if (approvalModule == null) {
                this.approvalModule = new ApprovalModule();
            }
            // Throws IllegalStateException when appComponent was never set, whereas the setters
            // reject a null argument earlier with a NullPointerException.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
	    return new ApprovalComponent(approvalModule, appComponent);
        }
    }
}
