/*
 * Static-only: the private constructor blocks instances, and injectPresenter overwrites
 * ApprovalFragment's presenter field with the value given.
 */
package app.approval;

import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter;

/**
 * Writes ApprovalFragment's injected field.
 */
public final class MembersInjectors {
    private MembersInjectors() {
    }

    public static void injectPresenter(ApprovalFragment instance, ApprovalPresenter presenter) {
        instance.presenter = presenter;
    }
}
