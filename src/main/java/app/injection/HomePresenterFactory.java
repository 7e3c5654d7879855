/*
 * Dagger factory for HomePresenter. The component field holds the HomeModule whose binding method
 * maps the implementation to the interface. The static create and provide let generated code build
 * the factory or call the binding without one.
 */
package app.injection;

import injection.HomeModule;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.home.HomePresenter;
import com.garmevex.dictate.rules.presenter.home.HomePresenterImpl;

/**
 * Provides HomePresenter through HomeModule.bindHomePresenter; get() caches nothing, so each
 * call asks implProvider again.
 */
public final class HomePresenterFactory implements Factory<HomePresenter> {

    private final HomeModule component;
    private final Provider<HomePresenterImpl> implProvider;

    public HomePresenterFactory(HomeModule component, Provider<HomePresenterImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static HomePresenterFactory create(HomeModule component, Provider<HomePresenterImpl> implProvider) {
        return new HomePresenterFactory(component, implProvider);
    }

    public static HomePresenter provide(HomeModule component, HomePresenterImpl impl) {
        // checkNotNullFromProvides turns a null from bindHomePresenter into an exception at
        // injection time.
        return Preconditions.checkNotNullFromProvides(component.bindHomePresenter(impl));
    }

    @Override
    public HomePresenter get() {
        return provide(component, implProvider.get());
    }
}
