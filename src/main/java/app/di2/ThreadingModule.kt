package app.di2

import taskexecutor.InteractorRunner
import taskexecutor.MainThreadPoster
import taskexecutor.TaskPoster
import taskexecutor.ThreadExecutor

/**
 * Hands out the background runner and the main-thread poster that every component shares.
 */
class ThreadingModule {

    fun provideExecutor(threadExecutor: ThreadExecutor): InteractorRunner = threadExecutor

    fun provideMainThread(mainThreadPoster: MainThreadPoster): TaskPoster = mainThreadPoster
}
