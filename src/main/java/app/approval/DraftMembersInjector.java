/*
 * Static-only: the private constructor blocks instances, and injectPresenter assigns the given
 * presenter to the fragment as is.
 */
package app.approval;

import com.garmevex.dictate.rules.presenter.home.DraftPresenter;

/**
 * Writes DraftFragment's injected field.
 */
public final class DraftMembersInjector {
    private DraftMembersInjector() {
    }

    public static void injectPresenter(DraftFragment instance, DraftPresenter presenter) {
        instance.presenter = presenter;
    }
}
