package app.callback

/**
 * A home tab whose list can be refreshed, with its refresh indicator.
 */
interface ChildRefreshable {
    fun refresh()
}
