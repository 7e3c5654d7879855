package app.callback

/**
 * A home tab as its parent drives it.
 */
interface ChildTabListener {
    /** Hides the list and its placeholder. */
    fun resetChildFragments()
    /** Loads the tab's tasks again. */
    fun notifyChildrenUpdated()
    /** Shows the loading placeholder while the tab has no tasks. */
    fun onChildrenRefreshed()
}
