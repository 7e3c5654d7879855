package app.injection;

import com.garmevex.dictate.rules.presenter.home.HomePresenter;
import com.garmevex.dictate.rules.presenter.home.HomePresenterImpl;

/**
 * Provides HomePresenter through AppComponent.bindHomePresenter; get() caches nothing, so each
 * call asks implProvider again.
 */
public final class HomePresenterFactory implements p9.b_2<HomePresenter> {

    private final AppComponent component;
    private final ab.a_2<HomePresenterImpl> implProvider;

    public HomePresenterFactory(AppComponent component, ab.a_2<HomePresenterImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static HomePresenterFactory create(AppComponent component, ab.a_2<HomePresenterImpl> implProvider) {
        return new HomePresenterFactory(component, implProvider);
    }

    /**
     * Static so an existing impl can be bound without building a factory.
     */
    public static HomePresenter provide(AppComponent component, HomePresenterImpl impl) {
        return p9.c_2.d(component.bindHomePresenter(impl));
    }

    @Override
    public HomePresenter get() {
        return provide(component, implProvider.get());
    }
}
