/*
 * An enum with two values, STARTING and NORMAL, and no other state.
 */
package app.navigation2

enum class StartupMode {
    STARTING,

    NORMAL
}
