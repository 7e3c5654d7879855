/*
 * Contract for setting items; the implementations here use type codes 0 to 3.
 */
package app.settings.item

interface SettingItem {
    val type: Int
}
