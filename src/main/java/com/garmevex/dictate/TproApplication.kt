/*
 * Sets up process-wide state once, when the process starts. onCreate builds the AppComponent, lets
 * it inject this object, initialises Realm, prepares the database, loads time-zone rules and
 * ensures each channel in CHANNELS. It then observes ProcessLifecycleOwner, whose start and stop
 * events flip isInForeground.
 */
package com.garmevex.dictate

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.assets.initZoneRules
import app.di2.NetworkModule
import app.di2.ThreadingModule
import app.notifications.ensureChannel
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import injection.AppComponent
import injection.ServiceComponent
import io.realm.Realm

/**
 * The application: builds the app component, opens the database, loads the time-zone rules,
 * registers the notification channels and follows the process between foreground and background.
 */
class TproApplication : Application(), LifecycleObserver {

    /**
     * lateinit: reading this before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent
        private set

    /** True while an activity of the app is started. */
    var isInForeground = false
        private set

    fun appComponent(): AppComponent = appComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = ServiceComponent.builder()
            .setAppModule(ThreadingModule())
            .setNetworkModule(NetworkModule(this))
            .build()
        appComponent.injectApplication(this)
        // Realm must be initialised before any Realm instance is opened, so keep this call ahead
        // of any step that may open one.
        Realm.init(this)
        prepareRealmIfNeeded(false, null)
        initZoneRules(this)
        CHANNELS.forEach { ensureChannel(this, it) }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isInForeground = true
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP with a short delay after the last activity stops, so a
     * configuration change does not clear the flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isInForeground = false
    }

    private companion object {
        val CHANNELS = listOf(
            "com.garmevex.notification.default",
            "com.garmevex.notifications.sync",
            "com.garmevex.notifications.monitor",
            "com.garmevex.notifications.upload",
            "com.garmevex.notifications.recorder",
            "com.garmevex.notifications.recorder.stopped"
        )
    }
}
