/*
 * Declares one inject method that takes a PlaybackService to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.service.audio.PlaybackService

interface PlaybackServiceInjector {
    fun inject(service: PlaybackService)
}
