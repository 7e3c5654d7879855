/*
 * Declares one inject method that takes a RecorderFragment to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment

interface RecorderFragmentInjector {
    fun inject(fragment: RecorderFragment)
}
