/*
 * Runs as a service that deletes tasks through DeleteTaskPresenter and stops itself when the
 * presenter reports back. onCreate injects the presenter from a lazily built component. On Android
 * O and later it then puts the service in the foreground, and finally attaches the service as the
 * presenter's view. onStartCommand passes the files directory and a task uuid or an array of task
 * ids to the presenter. Both the error callback and the success callback call stopSelf, so the
 * service stays alive until the presenter answers.
 */
package com.garmevex.dictate.service.recorderUpload

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenter
import com.garmevex.speech.write.R

import app.di.factories.DeleteTaskModule
import app.notifications.ensureChannel
import app.util.getFilesDirPath
import app.di.task.DeleteTaskComponent
import app.di.task.DeleteTaskServiceInjector

import javax.inject.Inject

class DeleteTaskService : Service(), DeleteTaskPresenter.DeleteTaskView {

    /**
     * The component is built on first access in onCreate, when the service already has its
     * application component.
     */
    private val deleteTaskComponent: DeleteTaskServiceInjector by lazy {
        DeleteTaskComponent.builder()
                .appComponent(AppComponentProvider.get(this).appComponent())
                .deleteTaskModule(DeleteTaskModule())
                .build()
    }

    @Inject lateinit var deleteTaskPresenter: DeleteTaskPresenter

    @SuppressLint("NewApi")
    override fun onCreate() {
        // Injection must come before attachView below, because deleteTaskPresenter is lateinit and
        // would throw if read uninjected.
        deleteTaskComponent.inject(this)
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appContext: Context? = applicationContext
            if (appContext != null) {
                ensureChannel(appContext, "com.garmevex.notifications.sync")
                val notificationBuilder: Notification.Builder = Notification.Builder(
                    appContext,
                    "com.garmevex.notifications.sync"
                )
                    .setContentTitle(appContext.getString(R.string.cleaning_app_data))
                    .setAutoCancel(true)
                val notification: Notification = notificationBuilder.build()
                // On Android O and later, a service started with startForegroundService must call
                // startForeground soon after starting. If applicationContext were null, no
                // notification would be posted.
                startForeground(1, notification)
            }
        }
        deleteTaskPresenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // One intent can carry both extras, and each one triggers its own deleteTask call. A
            // missing uuid value becomes an empty string, and a missing id array becomes an empty
            // array.
            if(it.hasExtra("uuid")) {
                deleteTaskPresenter.deleteTask(getFilesDirPath(applicationContext), it.getStringExtra("uuid") ?: "")
                it.removeExtra("uuid")
            }
            if(it.hasExtra("TasksIdToDelete")) {
                deleteTaskPresenter.deleteTask(getFilesDirPath(applicationContext), it.getIntArrayExtra("TasksIdToDelete") ?: intArrayOf())
                it.removeExtra("TasksIdToDelete")
            }
        }
        // With START_NOT_STICKY, the system does not restart the service with a null intent if it
        // is killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * An error stops the service just as success does; nothing here retries the deletion.
     */
    override fun showError(errorMessage: ErrorMessage) = stopSelf()

    override fun showTaskDeleted() = stopSelf()
}
