/*
 * Inflates the queue list layout binding, as a function object that can serve as a fragment's
 * binding inflater.
 */
package app.approval

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.ListFragmentBinding

internal object QueueBindingFactory : (LayoutInflater, ViewGroup?, Boolean) -> ListFragmentBinding {
    /**
     * The attachToParent argument is ignored and false is always passed, so the inflated view is
     * never attached to the parent here.
     */
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): ListFragmentBinding = ListFragmentBinding.inflate(
        inflater,
        parent,
        false
    )
}
