/*
 * Pairs an optional status bar color resource with a flag for light status bar styling.
 */
package app.util

internal class StatusBarStyle(val statusColor: Int?, val lightStatus: Boolean)
