/*
 * Static helpers that hand one dependency each to a HomeActivity, five through its setters and the
 * router straight into its field. They keep no state of their own, so they can be called in any
 * order, and the result is whatever the activity's setters do with the value.
 */
package home;

import app.navigation.DialogNavigator;
import app.push2.TokenHolder;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.home.HomePresenter;
import com.garmevex.dictate.ui.activity.HomeActivity;
import database.AppDatabase;
import java.util.concurrent.Executor;

/**
 * Sets HomeActivity's injected members, one static setter each, as HomeActivityComponent calls them.
 */
public final class HomeActivityInjector {

    /**
     * Private, so the class only ever serves as a holder of static methods and is never
     * instantiated.
     */
    private HomeActivityInjector() {
    }

    /**
     * Passes appDatabase on unchanged; a null instance throws NullPointerException before any
     * setter runs.
     */
    public static void injectAppDatabase(HomeActivity instance, AppDatabase appDatabase) {
        instance.setAppDatabase(appDatabase);
    }

    public static void injectContactMailPresenter(HomeActivity instance, ContactMailPresenter contactMailPresenter) {
        instance.setContactMailPresenter(contactMailPresenter);
    }

    public static void injectTokenHolder(HomeActivity instance, TokenHolder tokenHolder) {
        instance.setTokenHolder(tokenHolder);
    }

    public static void injectHomePresenter(HomeActivity instance, HomePresenter homePresenter) {
        instance.setHomePresenter(homePresenter);
    }

    public static void injectMainExecutor(HomeActivity instance, Executor mainExecutor) {
        instance.setMainExecutor(mainExecutor);
    }

    /**
     * Unlike the other members, router is assigned as a field rather than through a setter, so it
     * must stay a field this class can reach, and a second call replaces the earlier navigator.
     */
    public static void injectRouter(HomeActivity instance, DialogNavigator router) {
        instance.router = router;
    }

    public static void injectSignaturePresenter(HomeActivity instance, SignaturePresenter signaturePresenter) {
        instance.setSignaturePresenter(signaturePresenter);
    }
}
