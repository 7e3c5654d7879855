/*
 * Setting item of type 0 holding a position and a replaceable, nullable Task.
 */
package app.settings.item

import com.garmevex.dictate.rules.domain.model.Task

class TaskSettingItem(val position: Int, var task: Task?) : SettingItem {
    override val type: Int
        get() = 0
}
